/*
 * Checks the colormap that CutView builds from a raster, pixel by pixel, in its grey-level and
 * heat-map modes. It also checks that the view's vertex and fragment shader sources equal the
 * shader files read from the working directory, line breaks included.
 */
package velrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.Shader;
import javax.media.j3d.SourceCodeShader;

import org.junit.jupiter.api.Test;

import renmenix.GuiDriver;

class CutViewTest {

	/**
	 * The six samples fill a 3 x 2 x 1 volume. Sample i sits at x = i % 3, y = i / 3; for example,
	 * 3072 is at (1, 1).
	 */
	private static final int[] SAMPLES = { 0, 1024, 2023, 2048, 3072, 4096 };

	@Test
	void colormapIsGreyLevelOrHeatMapPerVoxel() throws Exception {
		Raster3D raster = new Raster3D(GuiDriver.volume(3, 2, 1, (x, y, z) -> SAMPLES[x + 3 * y]));
		assertColours(new CutView(raster, CutView.GREY_LEVEL), 0, 0x404040, 0x7f7f7f, 0x818181, 0xc1c1c1, 0xffffff);
		assertColours(new CutView(raster, CutView.HEAT_MAP), 0x0000ff, 0x008080, 0x00fc03, 0, 0x800000, 0xff0000);
	}

	@Test
	void shaderSourcesKeepTheirLineBreaks() throws Exception {
		// No raster is needed to build the shaders.
		Shader[] shaders = new CutView(null, CutView.GREY_LEVEL).getShader().getShaders();
		assertEquals(Files.readString(Path.of("cutview.glsl_vert")), ((SourceCodeShader) shaders[0]).getShaderSource());
		assertEquals(Files.readString(Path.of("cutview.glsl_frag")), ((SourceCodeShader) shaders[1]).getShaderSource());
	}

	private static void assertColours(CutView view, int... rgb) {
		// Reads the first image of the colormap texture, whose pixels are compared with the
		// expected colours in sample order.
		BufferedImage image = ((ImageComponent3D) view.getColormap().getImage(0)).getImage(0);
		for (int i = 0; i < rgb.length; i++)
			assertEquals(new Color(rgb[i]), new Color(image.getRGB(i % 3, i / 3)), "sample " + SAMPLES[i]);
	}
}
