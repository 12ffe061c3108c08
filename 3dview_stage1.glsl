/* Volume view, stage 1: drawn on the back faces, it writes the ray's exit point as the colour. */
varying vec3 texcoord;

void main() {
	gl_FragColor = vec4(texcoord, 1.0);
}
