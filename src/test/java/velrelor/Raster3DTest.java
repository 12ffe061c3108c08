/*
 * Checks that Raster3D refuses dimensions of zero or less and files too short for their header. It
 * also checks that samples are read with x varying fastest, and that the static minimum, maximum
 * and histogram are set from them.
 */
package velrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import renmenix.GuiDriver;

class Raster3DTest {

	@Test
	void sizesOfZeroOrLessAndShortFilesAreRefused() throws Exception {
		for (int size : new int[] { 0, -2 }) {
			// The height is written into the header's two bytes, either 0 or -2.
			File file = GuiDriver.volume(4, size, 4, (x, y, z) -> 1);
			assertTrue(assertThrows(IOException.class, () -> new Raster3D(file)).getMessage().startsWith("Invalid raster dimensions"));
		}
		File file = GuiDriver.volume(4, 4, 4, (x, y, z) -> 1);
		// Keeps the 6 header bytes and 63 of the 64 samples, so the file is one sample short.
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 6 + 2 * 63));
		assertTrue(assertThrows(IOException.class, () -> new Raster3D(file)).getMessage().startsWith("File too short"));
	}

	@Test
	void samplesAreReadXFastestWithTheirMinimumMaximumAndHistogram() throws Exception {
		// Each value is 10 + i for i = x + 2y + 4z, so data indexed [x][y][z] must hold 10 + i;
		// for example, (1, 0, 1) holds 15.
		Raster3D raster = new Raster3D(GuiDriver.volume(2, 2, 2, (x, y, z) -> 10 + x + 2 * y + 4 * z));
		for (int i = 0; i < 8; i++)
			assertEquals(10 + i, raster.data[i & 1][(i >> 1) & 1][i >> 2]);
		assertEquals(10, Raster3D.minValue);
		assertEquals(17, Raster3D.maxValue);
		for (int i = 0; i < 8; i++)
			assertEquals(1, Raster3D.histogramm[50 * i]);
		assertEquals(8, Arrays.stream(Raster3D.histogramm).sum());
		assertEquals(1, Raster3D.maxValueInHistogramm);
	}
}
