/*
 * Combines alpha, color and normal map supply with a shader and an interaction behavior.
 */
package velrelor;

import javax.media.j3d.Behavior;
import javax.media.j3d.ShaderProgram;

public interface Visualization extends AlphamapGenerator, ColormapGenerator, NormalmapGenerator {
	
	public ShaderProgram getShader();
	public Behavior getBehaviour();

}
