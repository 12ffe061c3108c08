/*
 * Builds and shows the Java 3D scene for one raster on a given canvas. display creates a universe
 * and rotates the slice geometry for the chosen axis. It binds the raster's density texture to
 * unit 0 and a generated grey transfer texture to unit 1, then attaches CutView's shader with four
 * uniforms and adds the compiled branch. setZValue, getZValue and setTransferfunction change the
 * live scene through the fields that display stored, so they need display to have run first. Each
 * call to display builds a fresh universe.
 */
package velrelor;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.ShaderAppearance;
import javax.media.j3d.ShaderAttributeSet;
import javax.media.j3d.ShaderAttributeValue;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;

public class Display {
	
	/**
	 * These are the texture unit indices; the same numbers are passed to the shader as the
	 * "densities" and "transfer" sampler values.
	 */
	private static final int DENSITY = 0;
	private static final int TRANSFER = 1;
	
	
	// kept as members so that setZValue / getZValue / setTransferfunction can reach them after display has run
	private Raster3D object;
	private Visualization visualization;
	private SimpleUniverse universe;
	private BranchGroup bg;
	private Transform3D transform;
	private TransformGroup tg;
	private Shape3D shape;
	private ShaderAttributeSet sas;
	private ShaderAttributeValue zattrib;
	private ShaderAttributeValue dimattrib;
	private ShaderAppearance appearance;
	
	
	/**
	 * Display the object on the Screen.
	 * @param raster
	 * @param canvas
	 * @param dimension
	 * @throws IOException
	 */
	public void display (Raster3D raster, Canvas3D canvas, int dimension) throws IOException {
		
		object = raster;
		visualization = new CutView(object, CutView.GREY_LEVEL);
				
		// A canvas belongs to one view at a time: release it from the previous dataset's view.
		if (canvas.getView() != null)
			canvas.getView().removeCanvas3D(canvas);
		universe = new SimpleUniverse(canvas);
		universe.getViewingPlatform().setNominalViewingTransform();
		
		bg = new BranchGroup();
		
		transform = new Transform3D();
		// dimension picks the viewing axis: 0 turns a quarter turn about y, 1 turns -π/2 about x,
		// and 2 applies no rotation; any other value leaves the transform as identity.
		switch (dimension) {
			case 0: transform.setRotation(new AxisAngle4d(0, 1, 0, Math.PI/2));
				 	break;
			case 1: transform.setRotation(new AxisAngle4d(1, 0, 0, -Math.PI/2));
					break;
			case 2: transform.setRotation(new AxisAngle4d(0, 0, 1, 0));
					break;
		}

		tg = new TransformGroup(transform);
		// This lets the transform be rewritten after the branch has been compiled and made live.
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		shape = new Shape3D(new GeometryGenerator().getGeometry(object));
		
		appearance  = new ShaderAppearance();
		// Allocates two texture unit slots so that they can then be filled by index.
		appearance.setTextureUnitState(new TextureUnitState[2]);
				
		TextureAttributes densityattrib = new TextureAttributes();
		TexCoordGeneration tcg = new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR,
														TexCoordGeneration.TEXTURE_COORDINATE_3);
		
		// Texture coordinates are generated from object-space position (OBJECT_LINEAR, three
		// components), so the geometry needs no explicit coordinates.
		appearance.setTextureUnitState(DENSITY, new TextureUnitState(object.densityMap , densityattrib, tcg));
		
		Texture2D transfer = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, 256, 256);
		BufferedImage transferimage = new BufferedImage(256,256,BufferedImage.TYPE_INT_ARGB);

		// In the default transfer texture, texel (x, y) stands for value x+256*y. Values below
		// 4048 get opaque grey c>>4, so 2000 gives 125 and 4047 gives 252; higher values stay
		// transparent black.
		for (int x = 0; x < 256; x++)
			for (int y = 0; y < 256; y++)
				if (x + 256*y < 4048) {
					int c = x + 256*y;
					c = c >> 4;
					transferimage.setRGB(x, y, 0xff000000 | (c<<16) | (c<<8) | c);
				}
				else
					transferimage.setRGB(x, y, 0x00000000);
		
		transfer.setImage(0, new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, transferimage));
		appearance.setTextureUnitState(TRANSFER, new TextureUnitState(transfer, new TextureAttributes(), new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2)));
		// ALLOW_STATE_WRITE lets setTransferfunction swap in a new texture while the scene is
		// live.
		appearance.getTextureUnitState(TRANSFER).setCapability(TextureUnitState.ALLOW_STATE_WRITE);
				
		appearance.setShaderProgram(visualization.getShader());
		
		sas = new ShaderAttributeSet();
		
		zattrib = new ShaderAttributeValue("z",0f);
		// Setting ALLOW_VALUE_WRITE here is what allows setZValue to change z after the branch is
		// compiled.
		zattrib.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		sas.put(zattrib);
		
		dimattrib = new ShaderAttributeValue("dim", dimension);
		dimattrib.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		sas.put(dimattrib);
		
		ShaderAttributeValue densitiesattrib = new ShaderAttributeValue("densities", DENSITY);
		ShaderAttributeValue transferattrib = new ShaderAttributeValue("transfer", TRANSFER);
		
		sas.put(densitiesattrib);
		sas.put(transferattrib);
				
		appearance.setShaderAttributeSet(sas);
		
		
		shape.setAppearance(appearance);
		
		tg.addChild(shape);
			
		bg.addChild(tg);
		// Compiling and then adding the branch makes it live; after that, only nodes given
		// capabilities above can be changed.
		bg.compile();
		
		universe.addBranchGraph(bg);
		
	}
	
	public void setZValue(float z) {
		zattrib.setValue(z);
	}
	
	public float getZValue() {
		// z was stored as a Float, both at creation and in setZValue, so this cast holds.
		return (Float) zattrib.getValue();
	}
	
	public void setTransferfunction(BufferedImage transferfunction) {
	    Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA,transferfunction.getWidth(),transferfunction.getHeight());
        // Nearest-texel magnification keeps each transfer entry a sharp step instead of blending
        // it with its neighbours.
        texture.setMagFilter(Texture.BASE_LEVEL_POINT);
        texture.setImage(0, new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, transferfunction));
        appearance.getTextureUnitState(TRANSFER).setTexture(texture);
	}

}
