/* Volume view, both stages: passes GeometryGenerator's 3D texture coordinate on to the fragment shader. */
varying vec3 texcoord;

void main() {
	texcoord = gl_MultiTexCoord0.xyz;
	gl_Position = ftransform();
}
