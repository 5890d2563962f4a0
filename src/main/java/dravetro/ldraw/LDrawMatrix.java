package dravetro.ldraw;

/**
 * An immutable LDraw transform: a 3x3 rotation/scale part and a translation, given row by row as
 * a b c x, d e f y, g h i z.
 */
public final class LDrawMatrix {
	/**
	 * Identity: apply returns the same coordinates, and det is 1.
	 */
	public static final LDrawMatrix ID = new LDrawMatrix(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);

	public final double a, b, c, x, d, e, f, y, g, h, i, z;
	/**
	 * Determinant of the 3x3 part; negative means the transform mirrors.
	 */
	public final double det;

	public LDrawMatrix(double ia, double ib, double ic, double ix, double id, double ie, double iff, double iy, double ig, double ih, double ii, double iz) {
		a = ia; b = ib; c = ic; x = ix;
		d = id; e = ie; f = iff; y = iy;
		g = ig; h = ih; i = ii; z = iz;
		// Computed once, because all fields are final. ID gives 1; setting a to -1 gives -1, which
		// is a mirror.
		det = a*(e*i - f*h) - b*(d*i - f*g) + c*(d*h - e*g);
	}

	/**
	 * @return R·p + t
	 */
	public LDrawPoint apply(LDrawPoint p) {
		return new LDrawPoint(
			a*p.x + b*p.y + c*p.z + x,
			d*p.x + e*p.y + f*p.z + y,
			g*p.x + h*p.y + i*p.z + z);
	}

	/**
	 * @return this × o, so mul(o).apply(p) equals apply(o.apply(p))
	 */
	public LDrawMatrix mul(LDrawMatrix o) {
		// Order matters: o is applied first. With identity rotations, translation (1,0,0) times
		// translation (0,2,0) gives (1,2,0).
		return new LDrawMatrix(
			a*o.a + b*o.d + c*o.g, a*o.b + b*o.e + c*o.h, a*o.c + b*o.f + c*o.i, a*o.x + b*o.y + c*o.z + x,
			d*o.a + e*o.d + f*o.g, d*o.b + e*o.e + f*o.h, d*o.c + e*o.f + f*o.i, d*o.x + e*o.y + f*o.z + y,
			g*o.a + h*o.d + i*o.g, g*o.b + h*o.e + i*o.h, g*o.c + h*o.f + i*o.i, g*o.x + h*o.y + i*o.z + z);
	}
}
