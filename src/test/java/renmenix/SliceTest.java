/*
 * Checks that the Z slider and the mouse wheel over the Y view move the plane of their slice
 * views. Both tests share one program with the 32 x 24 x 16 ball opened once. Results come from
 * the slider values, the counters, the depth of each Display read through reflection, and canvas
 * captures.
 */
package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmenix.GuiDriver.*;

import java.awt.image.BufferedImage;

import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import velrelor.Display;

class SliceTest {

	@BeforeAll
	static void openVolume() throws Exception {
		start();
		open(ball(32, 24, 16));
	}

	@Test
	void theSliderMovesThePlaneOfItsSliceView() throws Exception {
		// The X view is captured first so the test can show that moving the Z slider leaves it
		// unchanged.
		BufferedImage before = capture(GUI.canvasX);
		JSlider slider = slider("Z Axis");
		step(slider, 8);
		int value = slider.getValue();
		assertEquals(8, value);
		assertEquals("(8/16)", counter("Z Axis"));
		// The depth is the slider value over the axis size: 8 / 16 = 0.5.
		assertEquals(value / 16f, ((Display) field(gui, "displayZ")).getZValue(), 1e-6);
		assertEquals(0, differingPixels(before, capture(GUI.canvasX)));
		BufferedImage after = capture(GUI.canvasZ);
		// A negative count clicks near the left end of the track, here eight times, back to 0.
		step(slider, -value);
		assertEquals("(0/16)", counter("Z Axis"));
		assertTrue(differingPixels(after, capture(GUI.canvasZ)) > 20);
	}

	@Test
	void theWheelMovesThePlaneAndTheSliderFollowsWithinZeroToOne() throws Exception {
		Display display = (Display) field(gui, "displayY");
		JSlider slider = slider("Y Axis");
		BufferedImage before = capture(GUI.canvasY);
		moveTo(GUI.canvasY, GUI.canvasY.getWidth() / 2, GUI.canvasY.getHeight() / 2);
		robot.mouseWheel(10);
		settle();
		float z = display.getZValue();
		// Ten notches must put the depth between 0.1 and 0.2. The slider then holds the truncated
		// 24 * z; for example, z = 0.15 gives 3.
		assertTrue(z > 0.1f && z < 0.2f, "depth " + z);
		assertEquals((int) (24 * z), slider.getValue());
		assertEquals("(" + slider.getValue() + "/24)", counter("Y Axis"));
		assertTrue(differingPixels(before, capture(GUI.canvasY)) > 20);
		// 200 notches either way hold the depth at 1 and 0, and the counter at (24/24) and (0/24).
		robot.mouseWheel(200);
		settle();
		assertEquals(1f, display.getZValue());
		assertEquals("(24/24)", counter("Y Axis"));
		robot.mouseWheel(-200);
		settle();
		assertEquals(0f, display.getZValue());
		assertEquals("(0/24)", counter("Y Axis"));
	}
}
