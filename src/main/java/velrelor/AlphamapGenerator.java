/*
 * Contract for a supplier of the volume's alpha map as a single 3D texture.
 */
package velrelor;

import javax.media.j3d.Texture3D;

public interface AlphamapGenerator {
	public Texture3D getAlphamap ();
}
