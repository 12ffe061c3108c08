/*
 * A Visualization that renders the volume in slices. getShader builds a GLSL program from the
 * fragment and vertex sources read from cutview.glsl_frag and cutview.glsl_vert in the working
 * directory. getColormap bakes every voxel of the raster into an RGB 3D texture, coloured either
 * grey or as a blue-green-red heat map according to the mode given at construction. The behaviour,
 * alpha map and normal map all return null.
 */
package velrelor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import javax.media.j3d.Behavior;
import javax.media.j3d.GLSLShaderProgram;
import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.Shader;
import javax.media.j3d.ShaderProgram;
import javax.media.j3d.SourceCodeShader;
import javax.media.j3d.Texture3D;

public class CutView implements Visualization {
	
	/**
	 * These are the colouring modes; any value other than GREY_LEVEL selects the heat map.
	 */
	public static final int GREY_LEVEL = 0;
	public static final int HEAT_MAP = 1;

	
	private int colouring;
	private Raster3D raster;
	
	public CutView (Raster3D raster, int colouring) {
		this.raster = raster;
		this.colouring = colouring;
	}

	@Override
	public Behavior getBehaviour () {
		return null;
	}

	@Override
	public ShaderProgram getShader () {
		GLSLShaderProgram prog = new GLSLShaderProgram();
		
		Scanner scanner = null;
		String src;
		
		try {
			// A missing source file is rethrown as an unchecked exception with the cause attached.
			scanner = new Scanner(new File("cutview.glsl_frag"));
			src = "";
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not load Shader source", e);
		}
		
		while (scanner.hasNextLine()) {
			src += scanner.nextLine() + "\n";
		}	
		scanner.close();
		
		Shader fragment = new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_FRAGMENT, src);
		
		
		try {
			scanner = new Scanner(new File("cutview.glsl_vert"));
			src = "";
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not load Shader source", e);
		}
		
		while (scanner.hasNextLine()) {
			src += scanner.nextLine() + "\n";
		}	
		scanner.close();
		
		Shader vertex = new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_VERTEX, src);
		
		prog.setShaders(new Shader[]{vertex, fragment});
		// These names have to match the uniforms declared in the shader sources; Display supplies
		// values under the same four names.
		prog.setShaderAttrNames(new String[]{"z", "dim", "transfer", "densities"});
		
		return prog;
	}

	@Override
	public Texture3D getAlphamap () {
		return null;
	}

	@Override
	public Texture3D getColormap () {
		
		BufferedImage[] images = new BufferedImage[raster.depth];
		
		for (int z = 0; z < raster.depth; z++) {
			
			images[z] = new BufferedImage(raster.width, raster.height, BufferedImage.TYPE_INT_RGB);
			
			for (int y = 0; y < raster.height; y++) {
				for (int x = 0; x < raster.width; x++) {
					if (colouring == GREY_LEVEL) {
						// Scales raw values by 255/4047, so 2023 gives 127; results outside 0..255
						// are clamped.
						int gray = (int)(raster.data[x][y][z]/4047.0f*255.0f);
						if (gray > 255) gray = 255;
						if (gray < 0) gray = 0;
						images[z].setRGB(x, y, new Color(gray,gray,gray).getRGB());
					} else {
						int val = raster.data[x][y][z];
						// Values below 2048 turn blue and values above 2048 turn red, with
						// intensity rising by one per 8 units: 1024 gives blue 128, and 3072 gives
						// red 128. Below 2048 green rises towards 2048: 1024 gives green 128.
						int blue = (Math.max(2048-val,0))/8;
						// At 2048 and above the expression reduces to (2048-val)/8, which is never
						// positive, so green clamps to 0; for example 3072 gives -128 and then 0.
						int green;
						if (val<2048) green = Math.min(val, 2047)/8;
						else          green = (Math.min(4096-val,2048)-2048)/8;
						int red  = (Math.max(val-2048,0))/8;
						if (red > 255) red = 255;
						if (red < 0) red = 0;
						if (green > 255) green = 255;
						if (green < 0) green = 0;
						if (blue > 255) blue = 255;
						if (blue < 0) blue = 0;
						images[z].setRGB(x, y, new Color(red,green,blue).getRGB());
					}
				}
			}
			
		}
		// Slice z becomes layer z of the 3D image, so the texture depth equals raster.depth.
		ImageComponent3D imcomp = new ImageComponent3D(ImageComponent3D.FORMAT_RGB, images);
		
		// The texture dimensions match the raster, so each voxel maps to exactly one texel.
		Texture3D texture = new Texture3D(Texture3D.BASE_LEVEL, Texture3D.RGB, raster.width, raster.height, raster.depth);
		texture.setMagFilter(Texture3D.NICEST);
		texture.setName("colormap");
		texture.setImage(0, imcomp);
				
		return texture;
	}

	@Override
	public Texture3D getNormalmap () {
		return null;
	}

}
