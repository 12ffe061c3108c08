package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmenix.GuiDriver.*;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VolumeViewTest {

	/** Opens a volume and makes its lowest values transparent, so the ball shows inside the box. */
	@BeforeAll
	static void openVolume() throws Exception {
		start();
		open(ball(32, 32, 32));
		drag(GUI.transferFunctionCanvas, 1, 100, 1, 0);
		click(GUI.transferFunctionCanvas, 200, 10, 1);
	}

	@Test
	void draggingOnTheVolumeViewRotatesIt() throws Exception {
		BufferedImage before = capture(GUI.canvasVol);
		int x = GUI.canvasVol.getWidth() / 2, y = GUI.canvasVol.getHeight() / 2;
		drag(GUI.canvasVol, x, y, x + 40, y + 30);
		assertTrue(differingPixels(before, capture(GUI.canvasVol)) > 100);
	}

	@Test
	void theQualityAndLightSlidersChangeTheRendering() throws Exception {
		JTabbedPane tabs = find(gui, JTabbedPane.class, t -> true).get(0);
		java.awt.Rectangle tab = tabs.getBoundsAt(1);
		click(tabs, tab.x + tab.width / 2, tab.y + tab.height / 2, 1);
		List<JSlider> sliders = find(gui, JSlider.class, JSlider::isShowing);
		assertEquals(4, sliders.size());
		for (JSlider slider : sliders) {
			BufferedImage before = capture(GUI.canvasVol);
			step(slider, 3);
			assertTrue(differingPixels(before, capture(GUI.canvasVol)) > 20, "slider from " + slider.getMinimum());
		}
	}
}
