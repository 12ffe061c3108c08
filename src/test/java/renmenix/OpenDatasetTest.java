/*
 * Opens datasets in the started program in a fixed order, and every test builds on the window the
 * previous one left: first with no dataset, then a refused short file, a first volume, a
 * replacement volume, and a volume with values above the default ramp. Results are read from the
 * axis counters and sliders, from histogram pixels in the transfer canvas, from screen captures of
 * the four views, and from the list of uncaught handler exceptions that GuiDriver collects.
 */
package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmenix.GuiDriver.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import velrelor.Display;

/**
 * The Order values set the sequence; for example, Order(0) must run before any file is opened,
 * because it expects the counter that shows when no volume is loaded.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpenDatasetTest {
	private static final Canvas[] VIEWS = { GUI.canvasX, GUI.canvasY, GUI.canvasZ, GUI.canvasVol };

	@BeforeAll
	static void startProgram() throws Exception {
		// start also installs the default handler that adds each uncaught exception to thrown,
		// which the first test checks.
		start();
	}

	@Test
	@Order(0)
	void beforeADatasetTheSlidersTheWheelAndTheTransferCanvasThrowNothing() throws Exception {
		// With no volume loaded, a slider step, a wheel turn over a slice view and a click on the
		// transfer canvas must throw nothing and leave the X counter at (0/100).
		step(slider("X Axis"), 3);
		moveTo(GUI.canvasY, 20, 20);
		robot.mouseWheel(3);
		click(GUI.transferFunctionCanvas, 200, 10, 1);
		assertEquals(List.of(), thrown);
		assertEquals("(0/100)", counter("X Axis"));
	}

	@Test
	@Order(1)
	void aShortFileGivesAnErrorDialog() throws Exception {
		File file = File.createTempFile("short", ".raw");
		// The header gives 10 x 10 x 10 voxels, so 1000 two-byte samples (2000 bytes) should
		// follow, but only four bytes do.
		Files.write(file.toPath(), new byte[] { 10, 0, 10, 0, 10, 0, 1, 2, 3, 4 });
		open(file);
		Window dialog = waitFor(GuiDriver::dialog);
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true).get(0);
		assertTrue(pane.getMessage().toString().startsWith("File too short"));
		// After the dialog is disposed, the counter still shows (0/100), so the refused file
		// changed nothing.
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertEquals("(0/100)", counter("X Axis"));
	}

	@Test
	@Order(2)
	void aVolumeShowsItsHistogramSizesAndViews() throws Exception {
		Color histogramBar = new Color(150, 150, 150);
		// No pixel in the top 350 x 100 of the transfer canvas has the histogram grey before a
		// volume; after the ball loads, more than 100 pixels must have it.
		assertEquals(0, pixels(capture(GUI.transferFunctionCanvas).getSubimage(0, 0, 350, 100), histogramBar::equals));
		open(ball(32, 24, 16));
		assertEquals(null, dialog());
		assertTrue(pixels(capture(GUI.transferFunctionCanvas).getSubimage(0, 0, 350, 100), histogramBar::equals) > 100);
		assertEquals("(0/32)", counter("X Axis"));
		assertEquals("(0/24)", counter("Y Axis"));
		assertEquals("(0/16)", counter("Z Axis"));
		assertEquals(24, slider("Y Axis").getMaximum());
		// Each view needs more than 100 pixels with red above 40.
		for (Canvas view : VIEWS)
			assertTrue(pixels(capture(view), c -> c.getRed() > 40) > 100);
	}

	@Test
	@Order(3)
	void aSecondVolumeReplacesTheFirstInAllFourViewsAndStartsTheSlicesAtZero() throws Exception {
		// The Z slider is moved to 8 first so the next open can be seen to reset it to 0.
		step(slider("Z Axis"), 8);
		assertEquals(8, slider("Z Axis").getValue());
		open(volume(16, 16, 16, (x, y, z) -> 4000));
		assertEquals(null, dialog());
		assertEquals("(0/16)", counter("Y Axis"));
		assertEquals("(0/16)", counter("Z Axis"));
		assertEquals(0, slider("Z Axis").getValue());
		assertEquals(0f, ((Display) field(gui, "displayZ")).getZValue());
		// Every sample is 4000, so each view needs more than 1000 pixels with red above 200.
		for (Canvas view : VIEWS)
			assertTrue(pixels(capture(view), c -> c.getRed() > 200) > 1000);
	}

	@Test
	@Order(4)
	void valuesAboveTheDefaultRampAreTransparentInTheVolumeView() throws Exception {
		// Voxels on any face of the cube are 5000 and inner voxels are 3000; for example, (0, 7,
		// 7) and (3, 15, 3) are 5000 and (7, 7, 7) is 3000. The volume view must still show more
		// than 1000 pixels with red above 20.
		open(volume(16, 16, 16, (x, y, z) -> Math.min(x, Math.min(y, z)) == 0 || Math.max(x, Math.max(y, z)) == 15 ? 5000 : 3000));
		assertTrue(pixels(capture(GUI.canvasVol), c -> c.getRed() > 20) > 1000);
	}
}
