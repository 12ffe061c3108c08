/*
 * Unit tests of the transfer function, its key points, and the colour lookups, made in the started
 * program. transferValue and getColorValue are static, and each test reads them right after
 * constructing a new function, whose end points sit at (0, 100) and (350, 100). Raster3D's
 * constructor sets the value range that transferValue uses.
 */
package transferFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import renmenix.GuiDriver;
import velrelor.Raster3D;

/** Runs in the started program, whose transfer canvas the transfer function draws on. */
class TransferFunctionTest {

	@BeforeAll
	static void startProgram() throws Exception {
		GuiDriver.start();
	}

	@Test
	void transferValueGivesTheColourAtTheValuesPlaceBetweenMinimumAndMaximum() throws Exception {
		// The samples are 1000, 2000, 3000 and 4000. So 1000 is the minimum (red 0), 4000 is the
		// maximum (blue 255), and 2500 lies halfway (green about 128), each within 2.
		new Raster3D(GuiDriver.volume(4, 1, 1, (x, y, z) -> 1000 + 1000 * x));
		new TransferFunction();
		assertEquals(0, TransferFunction.transferValue((short) 1000).getRed(), 2);
		assertEquals(128, TransferFunction.transferValue((short) 2500).getGreen(), 2);
		assertEquals(255, TransferFunction.transferValue((short) 4000).getBlue(), 2);
	}

	@Test
	void opacityFollowsTheSegmentBetweenTwoPoints() {
		// The left end moves from height 100 to 0, so alpha climbs along the segment: 0 at x 0,
		// about 128 at the midpoint 175, and 255 at 350.
		new TransferFunction().movePoint(0, 100, 0, 0);
		assertEquals(0, TransferCanvas.getColorValue(0).getAlpha(), 2);
		assertEquals(128, TransferCanvas.getColorValue(175).getAlpha(), 2);
		assertEquals(255, TransferCanvas.getColorValue(350).getAlpha(), 2);
	}

	@Test
	void movingKeepsTheEndsPinnedStepsPastATakenColumnAndTakesAlphaFromHeight() {
		TransferFunction function = new TransferFunction();
		// Moving the right end towards (200, 50) keeps it at x 350 and changes only its height.
		function.movePoint(350, 100, 200, 50);
		assertTrue(function.clickedInsidePoint(350, 50));
		function.addKeyPoint(new KeyPoint(100, 80, Color.RED));
		function.addKeyPoint(new KeyPoint(150, 80, Color.GREEN));
		function.movePoint(100, 80, 150, 20);
		assertTrue(function.onPointAxis(100));
		assertFalse(function.onPointAxis(151));
		// Moving the red point past the right end leaves it at column 349. Its height of 20 gives
		// alpha 51, which is 255 * 20 / 100.
		function.movePoint(151, 20, 400, 20);
		assertFalse(function.onPointAxis(349));
		assertEquals(new Color(255, 0, 0, 51), function.getPointToChange(349, 20).getColor());
		// Moving a point to height -30 leaves it at height 0.
		function.movePoint(150, 80, 150, -30);
		assertTrue(function.clickedInsidePoint(150, 0));
	}

	@Test
	void removeTakesOnlyThePointUnderTheMouse() {
		TransferFunction function = new TransferFunction();
		function.addKeyPoint(new KeyPoint(100, 50, Color.RED));
		// A remove at (200, 50) misses; one at (102, 52) falls inside the point's outline and
		// takes it, and both end points stay.
		function.removePoint(200, 50);
		function.removePoint(102, 52);
		assertFalse(function.clickedInsidePoint(100, 50));
		assertTrue(function.clickedInsidePoint(0, 100));
		assertTrue(function.clickedInsidePoint(350, 100));
	}

	@Test
	void aKeyPointIsHitInItsOutlineAndOrderedByXAlone() {
		KeyPoint point = new KeyPoint(10, 20, Color.RED);
		// From the point (10, 20), offsets of -3 and +2 on each axis are inside, while +3 in x or
		// -4 in y are outside.
		assertTrue(point.insidePoint(7, 17));
		assertTrue(point.insidePoint(12, 22));
		assertFalse(point.insidePoint(13, 20));
		assertFalse(point.insidePoint(10, 16));
		// compareTo looks only at x: an equal x gives 0 whatever the height or colour, and a
		// larger or smaller x gives -1 or 1.
		assertEquals(0, point.compareTo(new KeyPoint(10, 90, Color.BLUE)));
		assertEquals(-1, point.compareTo(new KeyPoint(11, 0, Color.RED)));
		assertEquals(1, point.compareTo(new KeyPoint(9, 0, Color.RED)));
	}
}
