/*
 * Contract for anything that supplies a 3D normal-map texture.
 */
package velrelor;

import javax.media.j3d.Texture3D;

public interface NormalmapGenerator {
	
	public Texture3D getNormalmap();

}
