/*
 * Builds the box that a volume is drawn on, as a Java 3D quad geometry sized from a Raster3D's
 * proportions. The single method reads only the raster's width, height and depth, scales them so
 * the longest side is 1, and fills 24 vertices. Each vertex gets a position, an outward face
 * normal and a 3D texture coordinate. No state is kept between calls, so every call returns a new
 * geometry.
 */
package velrelor;

import javax.media.j3d.Geometry;
import javax.media.j3d.QuadArray;

public class GeometryGenerator {
	
	/**
	 * Returns a new QuadArray on each call. The raster supplies only its dimensions; its voxel
	 * data and texture are not read here.
	 */
	public Geometry getGeometry(Raster3D raster){
		// 24 vertices are six faces of four each. Corners are repeated per face rather than shared
		// because each face needs its own flat normal.
		QuadArray cube = new QuadArray(24, QuadArray.COORDINATES | QuadArray.NORMALS | QuadArray.TEXTURE_COORDINATE_3);
		  
		// The half-extents are each side divided by the longest side, then halved, so the box is
		// centered at the origin. For 256x128x64, max is 256, giving w=0.5, h=0.25, d=0.125. The
		// int/float division keeps the fractions.
		float max = Math.max(Math.max(raster.width, raster.height), raster.depth);
		float w = raster.width/max/2;
		float h = raster.height/max/2;
		float d = raster.depth/max/2;
		
		 // front face
	    cube.setCoordinate(0,new float []{-w,-h,d}); //links unten
	    // Corners run counterclockwise seen from outside, which matches the normal by the
	    // right-hand rule. The same holds for every face below, so reordering corners would flip a
	    // face.
	    cube.setCoordinate(1,new float []{ w,-h,d});      //rechts unten
	    cube.setCoordinate(2,new float []{ w, h,d});      // rechts oben
	    cube.setCoordinate(3,new float []{ -w,h,d});			//links oben

	    // All four corners share the face normal because the face is flat.
	    cube.setNormal(0,new float[] {0,0,1});
	    cube.setNormal(1,new float[] {0,0,1});
	    cube.setNormal(2,new float[] {0,0,1});
	    cube.setNormal(3,new float[] {0,0,1});
	    
	    // The texture coordinate is 0 on the negative side of each axis and 1 on the positive
	    // side. Every corner therefore samples the matching corner of the 3D texture, and the
	    // whole volume spans the box.
	    cube.setTextureCoordinate(0,0,new float[] {0,0,1});
	    cube.setTextureCoordinate(0,1,new float[] {1,0,1});
	    cube.setTextureCoordinate(0,2,new float[] {1,1,1});
	    cube.setTextureCoordinate(0,3,new float[] {0,1,1});

	    // right face
	    cube.setCoordinate(4,new float []{ w,-h, d});
	    // This face lies at x=+w. Its z runs from +d to -d so that the winding stays
	    // counterclockwise when seen from +x.
	    cube.setCoordinate(5,new float []{ w,-h,-d});
	    cube.setCoordinate(6,new float []{ w, h,-d});
	    cube.setCoordinate(7,new float []{ w, h, d});

	    cube.setNormal(4,new float[] {1,0,0});
	    cube.setNormal(5,new float[] {1,0,0});
	    cube.setNormal(6,new float[] {1,0,0});
	    cube.setNormal(7,new float[] {1,0,0});
	    
	    cube.setTextureCoordinate(0,4,new float[] {1,0,1});
	    cube.setTextureCoordinate(0,5,new float[] {1,0,0});
	    cube.setTextureCoordinate(0,6,new float[] {1,1,0});
	    cube.setTextureCoordinate(0,7,new float[] {1,1,1});

	    // back face
	    cube.setCoordinate(8,new float []{  w,-h,-d });
	    cube.setCoordinate(9,new float []{ -w,-h,-d }); 
	    cube.setCoordinate(10,new float []{ -w, h,-d }); 
	    cube.setCoordinate(11,new float [] { w, h,-d });

	    // The back face is seen from -z, so its corners run from +w to -w to keep the outward
	    // winding.
	    cube.setNormal(8,new float[] {0,0,-1});
	    cube.setNormal(9,new float[] {0,0,-1});
	    cube.setNormal(10,new float[] {0,0,-1});
	    cube.setNormal(11,new float[] {0,0,-1});
	    
	    cube.setTextureCoordinate(0,8,new float[] {1,0,0});
	    cube.setTextureCoordinate(0,9,new float[] {0,0,0});
	    cube.setTextureCoordinate(0,10,new float[] {0,1,0});
	    cube.setTextureCoordinate(0,11,new float[] {1,1,0});
	    
	    // left face
	    cube.setCoordinate(12,new float [] { -w,-h,-d });
	    cube.setCoordinate(13,new float [] { -w,-h, d });
	    cube.setCoordinate(14,new float [] { -w, h, d });
	    cube.setCoordinate(15,new float [] { -w, h,-d });
	    
	    cube.setNormal(12,new float[] {-1,0,0});
	    cube.setNormal(13,new float[] {-1,0,0});
	    cube.setNormal(14,new float[] {-1,0,0});
	    cube.setNormal(15,new float[] {-1,0,0});
	    
	    cube.setTextureCoordinate(0,12,new float[] {0,0,0});
	    cube.setTextureCoordinate(0,13,new float[] {0,0,1});
	    cube.setTextureCoordinate(0,14,new float[] {0,1,1});
	    cube.setTextureCoordinate(0,15,new float[] {0,1,0});

	    // bottom face
	    cube.setCoordinate(16,new float[] { -w,-h,-d });
	    cube.setCoordinate(17,new float[] {  w,-h,-d });
	    cube.setCoordinate(18,new float[] {  w,-h, d });
	    cube.setCoordinate(19,new float[] { -w,-h, d });

	    cube.setNormal(16,new float[] {0,-1,0});
	    cube.setNormal(17,new float[] {0,-1,0});
	    cube.setNormal(18,new float[] {0,-1,0});
	    cube.setNormal(19,new float[] {0,-1,0});
	    
	    cube.setTextureCoordinate(0,16,new float[] {0,0,0});
	    cube.setTextureCoordinate(0,17,new float[] {1,0,0});
	    cube.setTextureCoordinate(0,18,new float[] {1,0,1});
	    cube.setTextureCoordinate(0,19,new float[] {0,0,1});
	    
	    // top face
	    cube.setCoordinate(20, new float[] { -w, h, d });
	    cube.setCoordinate(21, new float[] {  w, h, d });
	    cube.setCoordinate(22, new float[] {  w, h,-d });
	    cube.setCoordinate(23, new float[] { -w, h,-d });
	    
	    cube.setNormal(20,new float[] {0,1,0});
	    cube.setNormal(21,new float[] {0,1,0});
	    cube.setNormal(22,new float[] {0,1,0});
	    cube.setNormal(23,new float[] {0,1,0});
	    
	    cube.setTextureCoordinate(0,20,new float[] {0,1,1});
	    cube.setTextureCoordinate(0,21,new float[] {1,1,1});
	    cube.setTextureCoordinate(0,22,new float[] {1,1,0});
	    cube.setTextureCoordinate(0,23,new float[] {0,1,0});
		
		// Returned as the Geometry supertype; callers needing vertex access must cast back to
		// QuadArray.
		return cube;
		
	}

}
