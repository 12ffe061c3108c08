package velrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.media.j3d.ImageComponent3D;

import org.junit.jupiter.api.Test;

import renmenix.GuiDriver;

class CutViewTest {

	private static final int[] SAMPLES = { 0, 1024, 2023, 2048, 3072, 4096 };

	@Test
	void colormapIsGreyLevelOrHeatMapPerVoxel() throws Exception {
		Raster3D raster = new Raster3D(GuiDriver.volume(3, 2, 1, (x, y, z) -> SAMPLES[x + 3 * y]));
		assertColours(new CutView(raster, CutView.GREY_LEVEL), 0, 0x404040, 0x7f7f7f, 0x818181, 0xc1c1c1, 0xffffff);
		assertColours(new CutView(raster, CutView.HEAT_MAP), 0x00ffff, 0x00ff80, 0x00ff03, 0, 0x800000, 0xff0000);
	}

	private static void assertColours(CutView view, int... rgb) {
		BufferedImage image = ((ImageComponent3D) view.getColormap().getImage(0)).getImage(0);
		for (int i = 0; i < rgb.length; i++)
			assertEquals(new Color(rgb[i]), new Color(image.getRGB(i % 3, i / 3)), "sample " + SAMPLES[i]);
	}
}
