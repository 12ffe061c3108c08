/*
 * Edits the transfer function of the running program with the real mouse and keyboard. All steps
 * work on the point at (175, 50), so each depends on the one before: add and colour red, recolour
 * blue, cancel, drag, then remove. The point is read back through clickedInsidePoint on the GUI's
 * private function, and its colour is looked for in captures of the slice views.
 */
package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmenix.GuiDriver.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.bric.colorpicker.ColorPicker;
import com.bric.colorpicker.ColorPickerDialog;

import transferFunction.TransferFunction;

class TransferEditorTest {

	@Test
	void keyPointsAreAddedRecolouredMovedAndRemovedWithTheMouse() throws Exception {
		start();
		// Samples rise by 100 along x, from 1000 at x = 0 to 4000 at x = 30, so each colour of the
		// function shows somewhere in the slice views.
		open(volume(31, 8, 8, (x, y, z) -> 1000 + 100 * x));
		TransferFunction function = (TransferFunction) field(gui, "transferFunction");

		// The double click opens the colour picker; after OK with red, a point sits at (175, 50)
		// and the X view shows more than 20 red pixels.
		click(GUI.transferFunctionCanvas, 175, 50, 2);
		pick(Color.RED);
		assertTrue(function.clickedInsidePoint(175, 50));
		assertTrue(pixels(capture(GUI.canvasX), c -> c.getRed() > 150 && c.getGreen() < 80) > 20);

		click(GUI.transferFunctionCanvas, 175, 50, 2);
		// Picking blue for the same point leaves no red pixel in the Y view.
		pick(Color.BLUE);
		assertTrue(pixels(capture(GUI.canvasY), c -> c.getBlue() > 150 && c.getRed() < 80) > 20);
		assertEquals(0, pixels(capture(GUI.canvasY), c -> c.getRed() > 150 && c.getGreen() < 80));

		// Cancel keeps the existing point, and a double click at the empty spot (100, 30) followed
		// by Cancel adds none.
		click(GUI.transferFunctionCanvas, 175, 50, 2);
		pick(null);
		assertTrue(function.clickedInsidePoint(175, 50));
		click(GUI.transferFunctionCanvas, 100, 30, 2);
		pick(null);
		assertFalse(function.clickedInsidePoint(100, 30));
		assertEquals(List.of(), thrown);

		BufferedImage beforeDrag = capture(GUI.canvasY);
		// The drag moves the point from x 175 to 250 in eight steps, and the Y view must change.
		drag(GUI.transferFunctionCanvas, 175, 50, 250, 50);
		assertFalse(function.clickedInsidePoint(175, 50));
		assertTrue(function.clickedInsidePoint(250, 50));
		assertTrue(differingPixels(beforeDrag, capture(GUI.canvasY)) > 20);

		// A click with Control held removes the point, and every blue pixel leaves the Z view.
		robot.keyPress(KeyEvent.VK_CONTROL);
		click(GUI.transferFunctionCanvas, 250, 50, 1);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		assertFalse(function.clickedInsidePoint(250, 50));
		assertEquals(0, pixels(capture(GUI.canvasZ), c -> c.getBlue() > 150 && c.getRed() < 80));
	}

	/** Waits for the colour picker that the double click opened, picks the colour and presses OK, or Cancel for null. */
	private static void pick(Color colour) throws Exception {
		// dialog returns any showing window other than the main one, so the wait only takes it
		// once it is a ColorPickerDialog.
		Window dialog = waitFor(() -> dialog() instanceof ColorPickerDialog ? dialog() : null);
		SwingUtilities.invokeAndWait(() -> {
			if (colour != null)
				find(dialog, ColorPicker.class, p -> true).get(0).setColor(colour);
			find(dialog, AbstractButton.class, b -> (colour == null ? "Cancel" : "OK").equals(b.getText())).get(0).doClick();
		});
		settle();
	}
}
