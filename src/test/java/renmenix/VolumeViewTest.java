/*
 * Checks the volume view of the running program: dragging rotates it, a double click toggles it
 * between its cell and the whole view, the four sliders on the second tab change it, the finest
 * quality keeps its brightness, and a zero step and zero light get replaced. All tests share one
 * program, with a 32-cube ball opened and its lowest values made transparent before them. The
 * quality test restores the slider value it found.
 */
package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmenix.GuiDriver.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.media.j3d.ShaderAttributeValue;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import volume.VolumeView;

class VolumeViewTest {

	/** Opens a volume and makes its lowest values transparent, so the ball shows inside the box. */
	@BeforeAll
	static void openVolume() throws Exception {
		start();
		open(ball(32, 32, 32));
		// Drags the left end point of the transfer function from height 100 to 0; the opacity
		// tests show that height 0 gives alpha 0.
		drag(GUI.transferFunctionCanvas, 1, 100, 1, 0);
		click(GUI.transferFunctionCanvas, 200, 10, 1);
	}

	@Test
	void draggingOnTheVolumeViewRotatesIt() throws Exception {
		BufferedImage before = capture(GUI.canvasVol);
		int x = GUI.canvasVol.getWidth() / 2, y = GUI.canvasVol.getHeight() / 2;
		// A drag from the centre by (40, 30) must change more than 100 pixels.
		drag(GUI.canvasVol, x, y, x + 40, y + 30);
		assertTrue(differingPixels(before, capture(GUI.canvasVol)) > 100);
	}

	@Test
	void aDoubleClickTogglesTheVolumeViewBetweenTheWholeViewAndItsCell() throws Exception {
		// The cell size is kept so the second double click can be checked against it.
		Dimension cell = GUI.canvasVol.getSize();
		int inCell = pixels(capture(GUI.canvasVol), c -> c.getRed() > 40);
		// While enlarged, the X view is hidden, the volume canvas fills its parent, and its count
		// of pixels with red above 40 must more than double.
		click(GUI.canvasVol, 20, 20, 2);
		assertFalse(GUI.canvasX.isShowing());
		assertEquals(GUI.canvasVol.getParent().getSize(), GUI.canvasVol.getSize());
		assertTrue(pixels(capture(GUI.canvasVol), c -> c.getRed() > 40) > 2 * inCell, "the rendering grows with the canvas");
		click(GUI.canvasVol, 20, 20, 2);
		assertTrue(GUI.canvasX.isShowing());
		assertEquals(cell, GUI.canvasVol.getSize());
	}

	@Test
	void theQualityAndLightSlidersChangeTheRendering() throws Exception {
		JTabbedPane tabs = find(gui, JTabbedPane.class, t -> true).get(0);
		java.awt.Rectangle tab = tabs.getBoundsAt(1);
		// Clicks the centre of the second tab's bounds; exactly four sliders must then show, and
		// three steps of each must change more than 20 pixels.
		click(tabs, tab.x + tab.width / 2, tab.y + tab.height / 2, 1);
		List<JSlider> sliders = find(gui, JSlider.class, JSlider::isShowing);
		assertEquals(4, sliders.size());
		for (JSlider slider : sliders) {
			BufferedImage before = capture(GUI.canvasVol);
			step(slider, 3);
			assertTrue(differingPixels(before, capture(GUI.canvasVol)) > 20, "slider from " + slider.getMinimum());
		}
	}

	@Test
	void theFinestQualityKeepsTheBrightnessOfTheDefault() throws Exception {
		// The quality slider is the one whose maximum is 10000. At 10000, the count of pixels with
		// red above 10 must be at least 60 per cent of the count at 100; for example, 500 at 100
		// needs 300 at 10000.
		JSlider quality = find(gui, JSlider.class, s -> s.getMaximum() == 10000).get(0);
		int initial = quality.getValue();
		int atDefault = pixels(render(quality, 100), c -> c.getRed() > 10);
		int atFinest = pixels(render(quality, 10000), c -> c.getRed() > 10);
		render(quality, initial);
		assertTrue(atFinest >= 0.6 * atDefault, atFinest + " lit pixels against " + atDefault);
	}

	/** Sets the slider and waits for the frame, which takes a while at the finest steps. */
	private static BufferedImage render(JSlider slider, int value) throws Exception {
		SwingUtilities.invokeAndWait(() -> slider.setValue(value));
		// Waits value / 5 ms, which is 20 ms at 100 and 2000 ms at 10000, before the capture
		// settles a further 500 ms.
		Thread.sleep(value / 5);
		return capture(GUI.canvasVol);
	}

	@Test
	void aZeroStepAndAZeroLightAreReplaced() throws Exception {
		VolumeView view = (VolumeView) field(gui, "volView");
		// A zero light vector reads back as (0, 0, 1), and a step of 0 reaches the sa_step shader
		// attribute as 0.0001. The step is then set to 0.01.
		view.setLightDirection(new Vector3f());
		assertEquals(new Vector3f(0, 0, 1), view.getLight());
		view.setStep(0);
		assertEquals(0.0001f, ((ShaderAttributeValue) field(view, "sa_step")).getValue());
		view.setStep(0.01f);
	}
}
