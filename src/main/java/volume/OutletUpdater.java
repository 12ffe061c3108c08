/*
 * Renders the raster's geometry a second time into an offscreen canvas that copies the visible
 * canvas's size, screen parameters and rotation. Each finished frame becomes the texture of the
 * OUTLETS unit in the visible appearance. The constructor records the visible transform group and
 * appearance. initialize builds a separate scene graph and universe for the offscreen canvas.
 * processStimulus, which callers invoke directly, syncs size and transform and starts a render,
 * and the overridden postSwap turns the result into a texture. initialize must run before
 * processStimulus, which writes to the transform group created there.
 */
package volume;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.logging.Logger;

import javax.media.j3d.Appearance;
import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GLSLShaderProgram;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shader;
import javax.media.j3d.ShaderAppearance;
import javax.media.j3d.ShaderProgram;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SourceCodeShader;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

import velrelor.GeometryGenerator;
import velrelor.Raster3D;

public class OutletUpdater extends Behavior {

	/**
	 * Offscreen canvas whose buffer is replaced whenever the visible canvas changes size.
	 */
	private Canvas3D canvas;
	private Canvas3D onscreenCanvas;
	private ShaderAppearance appearance;
	private Appearance appearance_orig;
	/**
	 * Root transform of the offscreen scene, overwritten with transgroup_orig's transform before
	 * each render; null until initialize runs.
	 */
	private TransformGroup transgroup;
	private TransformGroup transgroup_orig;
	private Raster3D object;
	/**
	 * Size of the current offscreen buffer; it starts at 0x0, so the first call on a non-empty
	 * canvas counts as a resize and allocates a buffer.
	 */
	private Dimension oldSize = new Dimension();
	
	public OutletUpdater( Canvas3D onscreenCanvas, TransformGroup tg, Appearance app, Raster3D object) {
		this.onscreenCanvas = onscreenCanvas;
		this.appearance_orig = app;
		this.transgroup_orig = tg;
		// Capabilities can only be set on nodes that are not yet live or compiled, so this
		// constructor must run before the visible graph is compiled and attached.
		transgroup_orig.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		appearance_orig.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
		this.object=object;
		setEnable(true);

		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
		GraphicsConfigTemplate3D gct = new GraphicsConfigTemplate3D();
		config.getDevice().getBestConfiguration(gct);	
		// The second argument makes the canvas offscreen: it renders only when
		// renderOffScreenBuffer is called.
		canvas = new Canvas3D(config,true)
		{
			public void postSwap() 
			{
				// hand the offscreen image to the outlets texture unit of the visible appearance
				Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGB,getWidth(), getHeight());
				ImageComponent2D imageComp = new ImageComponent2D(ImageComponent.FORMAT_RGB, getOffScreenBuffer().getImage());
				texture.setImage(0, imageComp);
				
				// Point sampling makes each visible pixel read its own texel instead of a blend of
				// neighbours.
				texture.setMagFilter(Texture.BASE_LEVEL_POINT);
				texture.setAnisotropicFilterMode(Texture.ANISOTROPIC_NONE);

				// Setting a texture on a live unit needs the ALLOW_STATE_WRITE capability, which
				// VolumeView sets on this unit.
				appearance_orig.getTextureUnitState(VolumeView.OUTLETS).setTexture(texture);
				
				super.postSwap();
			}
		};
	}

	public void initialize( ){

		// Create group node.
		BranchGroup bg = new BranchGroup();
		
        transgroup = new TransformGroup();
        transgroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        Shape3D shape = new Shape3D();
        appearance = new ShaderAppearance();
        
        // Culling front faces draws only the back faces here, while the visible view culls back
        // faces.
        PolygonAttributes pa = new PolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_FRONT,0.0f);
		appearance.setPolygonAttributes(pa);
		
        TexCoordGeneration generation = new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_3);
        appearance.setTexCoordGeneration(generation);
		
        appearance.setShaderProgram(loadShader());
        
		shape.setAppearance(appearance);
		shape.setGeometry(new GeometryGenerator().getGeometry(object));
		
		transgroup.addChild(shape);
		bg.addChild(transgroup);
		
		bg.compile();
		
		// Gives the canvas its own universe with the nominal viewing transform, like the visible
		// one; with equal size, screen parameters and transform, offscreen pixels line up with
		// visible ones.
		SimpleUniverse universe = new SimpleUniverse(canvas);
		universe.getViewingPlatform().setNominalViewingTransform();
		universe.addBranchGraph(bg);
		
		Logger.getAnonymousLogger().info("Behaviour Knoten initialisiert");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void processStimulus(Enumeration stimuli) {
		// Blocks until any earlier offscreen render finishes, so the canvas and buffer are not
		// changed mid-render.
		canvas.waitForOffScreenRendering();
		Dimension dim = onscreenCanvas.getSize();
		if (dim.height != oldSize.height || dim.width != oldSize.width) {
			canvas.setSize(dim);

			// An offscreen canvas's Screen3D does not get its screen size and physical dimensions
			// from a device, so the visible values are copied to keep both projections identical.
			canvas.getScreen3D().setSize(onscreenCanvas.getScreen3D().getSize());
			canvas.getScreen3D().setPhysicalScreenWidth(onscreenCanvas.getScreen3D().getPhysicalScreenWidth());
			canvas.getScreen3D().setPhysicalScreenHeight(onscreenCanvas.getScreen3D().getPhysicalScreenHeight());
		}
		
		Transform3D t = new Transform3D();
		transgroup_orig.getTransform(t);
		transgroup.setTransform(t);
		
		// Create a component to hold the resulting image 
		if( dim.height != oldSize.height || dim.width != oldSize.width ) {
			BufferedImage buffer = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
			// By-reference, y-up image of the new size; the read capability lets postSwap fetch
			// it.
			ImageComponent2D component = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, buffer, true, true);
			component.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);
			canvas.setOffScreenBuffer(component);
			System.gc();
			oldSize = dim;
		}
		
		// The result reaches the visible appearance through postSwap.
		canvas.renderOffScreenBuffer();
	}
	
	/**
	 * Reads the vertex shader and the stage-one fragment shader from the working directory. A
	 * missing file becomes a RuntimeException. Each line keeps its line break, so // comments
	 * and # directives end where their line does.
	 */
	private static ShaderProgram loadShader() {
		
		String src_vertex = "";
		try {
			Scanner scanner = new Scanner(new File("3dview_vertex.glsl"));
			while(scanner.hasNextLine()) {
				src_vertex += scanner.nextLine() + "\n";
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not load Shader",e);
		}
		SourceCodeShader vertex = new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL,Shader.SHADER_TYPE_VERTEX,src_vertex);
		
		String src_fragment = "";
		try {
			Scanner scanner = new Scanner(new File("3dview_stage1.glsl"));
			while(scanner.hasNextLine()) {
				src_fragment += scanner.nextLine() + "\n";
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not load Shader",e);
		}
		SourceCodeShader fragment = new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL,Shader.SHADER_TYPE_FRAGMENT,src_fragment);
		
		ShaderProgram sp = new GLSLShaderProgram();
		sp.setShaders(new Shader[]{vertex,fragment});
		return sp;
	}

}
