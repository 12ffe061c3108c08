/*
 * Builds the visible volume view: one shape, drawn by a stage-two GLSL program that reads four
 * texture units and a set of uniforms, under a transform group that the mouse rotates. Densities
 * come from the raster and gradients are computed here by central differences. The transfer unit
 * starts as a grey ramp, and an OutletUpdater refreshes the outlets unit by rendering the same
 * shape offscreen. Dragging rotates the view and resizing updates the size uniforms; both then
 * re-render the outlets so they stay aligned with the visible frame. Setters change the transfer
 * function, light direction and step size while the graph is live.
 */
package volume;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GLSLShaderProgram;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shader;
import javax.media.j3d.ShaderAppearance;
import javax.media.j3d.ShaderAttributeSet;
import javax.media.j3d.ShaderAttributeValue;
import javax.media.j3d.ShaderProgram;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SourceCodeShader;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Texture3D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import velrelor.GeometryGenerator;
import velrelor.Raster3D;

public class VolumeView {
	
	/**
	 * Texture unit indices, also passed to the shader as sampler values; they are boxed because
	 * ShaderAttributeValue takes an Object, and an Integer becomes an int uniform.
	 */
	public static final Integer DENSITIES = 0;
	public static final Integer OUTLETS = 1;
	public static final Integer GRADIENTS = 2;
	public static final Integer TRANSFER = 3;
	private TransformGroup tg;
	private ShaderAppearance app;
	/**
	 * Current rotation, kept here as well as in tg so that each drag step composes onto it.
	 */
	private Transform3D transform;
	private ShaderAttributeValue sa_width;
	private ShaderAttributeValue sa_height;
	private ShaderAttributeValue sa_step;
	private ShaderAttributeValue sa_light;
	
	public VolumeView(Raster3D object, Canvas3D canvas) {
		BranchGroup bg = new BranchGroup();
		
		System.out.println("debug 1");
		tg = new TransformGroup();
		transform = new Transform3D();
		tg.setTransform(transform);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		System.out.println("debug 2");
		// appearance
		app = new ShaderAppearance();
		app.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
		app.setShaderProgram(getShaderProgram());
		
		// Float uniforms holding the canvas size at construction, until componentResized updates
		// them.
		sa_width = new ShaderAttributeValue("width", (float) canvas.getWidth());
		sa_width.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		sa_height = new ShaderAttributeValue("height", (float) canvas.getHeight());
		sa_height.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		ShaderAttributeValue sa_densities = new ShaderAttributeValue("densities", DENSITIES);
		ShaderAttributeValue sa_outlets = new ShaderAttributeValue("outlets", OUTLETS);
		ShaderAttributeValue sa_gradients = new ShaderAttributeValue("gradients", GRADIENTS);
		ShaderAttributeValue sa_transfer = new ShaderAttributeValue("transfer", TRANSFER);
		sa_step = new ShaderAttributeValue("step",0.01f);
		// Default light direction, not normalized; the read and write capabilities serve
		// setLightDirection and getLight.
		sa_light = new ShaderAttributeValue("light",new Vector3f(1f,-1f,-1f));
		sa_light.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		sa_light.setCapability(ShaderAttributeValue.ALLOW_VALUE_READ);
		sa_step.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
		
		System.out.println("debug 3");
		ShaderAttributeSet sas = new ShaderAttributeSet();
		sas.put(sa_width);
		sas.put(sa_height);
		sas.put(sa_densities);
		sas.put(sa_outlets);
		sas.put(sa_gradients);
		sas.put(sa_transfer);
		sas.put(sa_light);
		sas.put(sa_step);
		app.setShaderAttributeSet(sas);

		System.out.println("debug 4");
		// Four empty slots give the appearance one texture unit per index constant, so the indexed
		// setters below have a place to write.
		TextureUnitState[] tus = new TextureUnitState[4];
		app.setTextureUnitState(tus);

		// let 3d texture contain densities
		app.setTextureUnitState(DENSITIES, new TextureUnitState( object.densityMap,new TextureAttributes(),new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_3)) );

		System.out.println("debug 5");
		// render outlets to texture
		Texture2D outlets = new Texture2D(Texture.BASE_LEVEL,Texture.RGB,canvas.getWidth(),canvas.getHeight());
		// Black placeholder of canvas size, replaced by OutletUpdater's first render.
		outlets.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGB,new BufferedImage(canvas.getWidth(),canvas.getHeight(),BufferedImage.TYPE_INT_RGB)));
		app.setTextureUnitState(OUTLETS, new TextureUnitState(outlets, new TextureAttributes(), new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2)));
		// Lets OutletUpdater replace the texture after the graph is live.
		app.getTextureUnitState(OUTLETS).setCapability(TextureUnitState.ALLOW_STATE_WRITE);
		
		System.out.println("debug 6");
		// bild gradienten
		Texture3D gradients = new Texture3D(Texture.BASE_LEVEL, Texture.RGB, object.width, object.height, object.depth);
		gradients.setMagFilter(Texture.NICEST);
		BufferedImage images_g[] = new BufferedImage[object.depth];
		System.out.println("debug 6.1");
		// Every texel is first set to 50% grey, RGB 128, which the encoding below gives for a zero
		// difference. Texels on any face lack a neighbour on one side and keep that grey.
		for( int z=0; z<object.depth; z++ ) {
			images_g[z] = new BufferedImage(object.width,object.height,BufferedImage.TYPE_INT_RGB);
				
			for( int y=0; y<object.height; y++)
			for( int x=0; x<object.width; x++)
				images_g[z].setRGB(x, y, (new Color(.5f,.5f,.5f)).getRGB()); // Farbe überall 50%grau
			if( z==0 || z == object.depth-1 )
				continue;
			// Each channel is (previous - next) / maxValue / 2 + 0.5, which maps differences from
			// -maxValue..maxValue onto 0..1. A left neighbour at maxValue and a right one at 0
			// give red 1.0; equal neighbours give 0.5. Data outside 0..maxValue would push a
			// channel out of range, and the Color constructor then throws
			// IllegalArgumentException.
			for( int y=1; y<object.height-1; y++)
			for( int x=1; x<object.width-1; x++) // Gradienten des gesamten Datensatzes berechnen 1= 1 Pixel nach innen versetzen
				images_g[z].setRGB(x, y,
						(new Color(
								(float)object.data[x-1][y][z]/Raster3D.maxValue/2-(float)object.data[x+1][y][z]/Raster3D.maxValue/2+.5f,
								(float)object.data[x][y-1][z]/Raster3D.maxValue/2-(float)object.data[x][y+1][z]/Raster3D.maxValue/2+.5f,
								(float)object.data[x][y][z-1]/Raster3D.maxValue/2-(float)object.data[x][y][z+1]/Raster3D.maxValue/2+.5f
							)
						).getRGB()
				); // Farbe an (x, y, z) setzen mit x roten Anteil, y grünen Anteil und z blauen Anteil
		}
		
		System.out.println("debug 6.2");
		// 3d textur mit den gradienten setzen
		gradients.setImage(0, new ImageComponent3D(ImageComponent3D.FORMAT_RGB, images_g));

		System.out.println("debug 6.3");
		// in 3d textur einbinden
		app.setTextureUnitState(GRADIENTS, new TextureUnitState(gradients,new TextureAttributes(),new TexCoordGeneration(TexCoordGeneration.NORMAL_MAP, TexCoordGeneration.TEXTURE_COORDINATE_3)));

		// Transfer Funktion
		//  bild transferfunktion
		Texture2D transfer = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA,256,256);
		
		// Default transfer image. The texel index is i = x + 256*y; below 4048 a texel is opaque
		// grey c = i >> 4, and from 4048 on it is fully transparent. For example, x=100, y=3 gives
		// i=868, c=54, 0xFF363636. The largest index below the limit, 4047, gives c=252, so row 15
		// is grey only up to x=207 and rows 16 onward are transparent.
		BufferedImage transferimage = new BufferedImage(256,256,BufferedImage.TYPE_INT_ARGB);
		for( int x=0; x<256; x++)
		for( int y=0; y<256; y++) {
			if( x+256*y < 4048 ) {
				int c = x+256*y;
				c >>= 4;
				transferimage.setRGB(x, y, 0xFF000000 | (c<<16 | c<<8 | c ));
			} else {
				transferimage.setRGB(x, y, 0);
			}
		}
		
		transfer.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGBA,transferimage));

		app.setTextureUnitState(TRANSFER, new TextureUnitState(transfer, new TextureAttributes(),new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2)));
		// Lets setTransferfunction replace the texture on the live appearance.
		app.getTextureUnitState(TRANSFER).setCapability(TextureUnitState.ALLOW_STATE_WRITE);
		
		System.out.println("debug 7");
		// geometrie/shape
		Shape3D shape = new Shape3D();
		shape.setAppearance(app);
		shape.setGeometry(new GeometryGenerator().getGeometry(object));
		tg.addChild(shape);
		
		// The updater is created before bg is compiled and attached, because its constructor sets
		// capabilities on tg and app. initialize builds the offscreen universe, and the direct
		// processStimulus call renders the first outlets image; stimuli is never read, so null is
		// accepted.
		OutletUpdater outletupdater = new OutletUpdater(canvas,tg,app,object);
		outletupdater.initialize();
		outletupdater.processStimulus(null);
		
		bg.addChild(tg);
		
		System.out.println("debug 8");
		// alles zusammenfassen
		bg.compile();
		System.out.println("debug 8.2");
		
		// A canvas belongs to one view at a time: release it from the previous dataset's view.
		if (canvas.getView() != null)
			canvas.getView().removeCanvas3D(canvas);
		SimpleUniverse universe = new SimpleUniverse(canvas);
		System.out.println("debug 8.3");
		universe.getViewingPlatform().setNominalViewingTransform();
		System.out.println("debug 8.4");
		universe.addBranchGraph(bg);

		System.out.println("debug 9");
		canvas.addMouseMotionListener(new MouseMotionListener() {
			
			// Every plain move resets this flag, so the first event of a drag only records the
			// start point and the view does not jump from where the last drag ended.
			boolean initialized = false;
			int x_old = -1;
			int y_old = -1;
			@Override
			public void mouseMoved(MouseEvent e) {
				initialized = false;
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
				if( !initialized ) {
					x_old = e.getX();
					y_old = e.getY();
					initialized = true;
				} else {
					int x_diff = e.getX()-x_old;
					int y_diff = e.getY()-y_old;
					
					// erzeuge transformations matrix
					Transform3D t1 = new Transform3D();
					// Each pixel of movement is 1/360 radian: a 36-pixel drag to the right gives
					// rotY(0.1), about 5.7 degrees. The result is rotY * rotX * old, so new
					// rotations turn about the world axes rather than the object's already rotated
					// ones.
					t1.rotY(x_diff/360d); // rotation um die y-achse
					Transform3D t2 = new Transform3D();
					t2.rotX(y_diff/360d);
					t2.mul(transform);
					t1.mul(t2);
					
					// neue matrix mit rechts mul multiplizieren und neue matrix setzen
					transform = t1;
					
					// die outlets mit der neuen matrix rendern
					tg.setTransform(transform);
					
					// OutletUpdater copies tg's new transform and re-renders, so the outlets
					// texture follows the rotation.
					outletupdater.processStimulus(null);
					
					x_old = e.getX();
					y_old = e.getY();
				}
			}
		});
		
		System.out.println("debug 10");
		
		canvas.addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent e) {
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
				// The shader sees the new size, and processStimulus detects the size change,
				// reallocates its buffer and re-renders.
				sa_width.setValue((float) canvas.getWidth());
				sa_height.setValue((float) canvas.getHeight());
				outletupdater.processStimulus(null);
			}
			
			@Override
			public void componentMoved(ComponentEvent e) {
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
	}
	
	/**
	 * Builds the visible program from the same vertex shader file OutletUpdater uses and the
	 * stage-two fragment shader; a missing file becomes a RuntimeException.
	 */
	private ShaderProgram getShaderProgram() {
		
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
			Scanner scanner = new Scanner(new File("3dview_stage2.glsl"));
			while(scanner.hasNextLine()) {
				src_fragment += scanner.nextLine() + "\n";
			}
			scanner.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not load Shader",e);
		}
		SourceCodeShader fragment = new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL,Shader.SHADER_TYPE_FRAGMENT,src_fragment);
		
		GLSLShaderProgram sp = new GLSLShaderProgram();
		sp.setShaders(new Shader[]{vertex,fragment});
		// A value in the attribute set reaches the shader only if its name is listed here; this
		// list matches the eight values put into sas.
		sp.setShaderAttrNames(new String[]{"width","height","densities","outlets","gradients","transfer","step","light"});
		return sp;
	}

	/**
	 * Replaces the transfer texture with one sized to the given image; point magnification stops
	 * lookups from blending neighbouring entries. This relies on the ALLOW_STATE_WRITE capability
	 * set in the constructor.
	 */
	public void setTransferfunction(BufferedImage transferfunction) {
		Texture2D texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, transferfunction.getWidth(), transferfunction.getHeight());
		texture.setMagFilter(Texture.BASE_LEVEL_POINT);
	    texture.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGBA, transferfunction ) );		
		app.getTextureUnitState(TRANSFER).setTexture(texture);
	}

	/**
	 * A zero vector has no direction, so it becomes (0,0,1); any other vector passes through
	 * unnormalized.
	 */
	public void setLightDirection(Vector3f light) {
		
		if( light.x == 0 && light.y == 0 && light.z == 0 )
			light = new Vector3f(0,0,1);
			
		sa_light.setValue(light);
	}
	
	/**
	 * Zero becomes 0.0001 before reaching the shader; negative values pass unchanged.
	 */
	public void setStep( float step ) {
		if( step == 0 )
			step = 0.0001f;
		
		sa_step.setValue(step);
	}

	/**
	 * Returns a copy, so changing the result leaves the shader value untouched.
	 */
	public Vector3f getLight() {
		return new Vector3f((Tuple3f) sa_light.getValue());
	}
	
}
