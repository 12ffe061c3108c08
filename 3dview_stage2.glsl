/* Volume view, stage 2: casts a ray from the front face to the exit point that stage 1 rendered into outlets,
   looks each sample up in the transfer function, shades it with the gradient against light
   and composites front to back. Each sample's opacity is scaled to the step, with 0.01 as the reference,
   so a path is as opaque at any step and a finer step only smooths the image. */
uniform float width;
uniform float height;
uniform float step;
uniform vec3 light;
uniform sampler3D densities;
uniform sampler2D outlets;
uniform sampler3D gradients;
uniform sampler2D transfer;
varying vec3 texcoord;

void main() {
	vec3 entry = texcoord;
	/* the offscreen image arrives upside down */
	vec3 exit = texture2D(outlets, vec2(gl_FragCoord.x / width, 1.0 - gl_FragCoord.y / height)).rgb;
	float len = length(exit - entry);
	vec3 dir = len > 0.0 ? (exit - entry) / len : vec3(0.0);
	vec3 towardsLight = -normalize(light);
	vec4 sum = vec4(0.0);
	for (float d = 0.0; d < len && sum.a < 0.99; d += step) {
		vec3 p = entry + d * dir;
		/* texel RGB = sample << 4; value v sits at pixel (v mod 256, v div 256) of the y-down transfer image */
		vec3 c = floor(texture3D(densities, p).rgb * 255.0 + 0.5);
		float v = c.r * 4096.0 + c.g * 16.0 + floor(c.b / 16.0);
		vec4 colour = texture2D(transfer, vec2((mod(v, 256.0) + 0.5) / 256.0, 1.0 - (floor(v / 256.0) + 0.5) / 256.0));
		/* the gradient points from dense to less dense; where it vanishes the sample stays unshaded */
		vec3 n = 2.0 * texture3D(gradients, p).rgb - 1.0;
		float shade = length(n) > 0.02 ? 0.2 + 0.8 * max(dot(normalize(n), towardsLight), 0.0) : 1.0;
		float alpha = 1.0 - pow(1.0 - colour.a, step / 0.01);
		sum.rgb += (1.0 - sum.a) * alpha * shade * colour.rgb;
		sum.a += (1.0 - sum.a) * alpha;
	}
	gl_FragColor = sum;
}
