/*
 * Contract for a supplier of the volume's colour map as a single 3D texture.
 */
package velrelor;

import javax.media.j3d.Texture3D;

public interface ColormapGenerator {
	public Texture3D getColormap ();
}
