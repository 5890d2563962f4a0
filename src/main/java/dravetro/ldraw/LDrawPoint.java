package dravetro.ldraw;

/**
 * An immutable point (or vector) in LDraw units; also holds the three ROTSTEP angles.
 */
public final class LDrawPoint {
	public final double x, y, z;

	public LDrawPoint(double ix, double iy, double iz) {
		x = ix;
		y = iy;
		z = iz;
	}

	public LDrawPoint midTo(LDrawPoint p) {
		// Example: (0,0,0) to (2,4,6) gives (1,2,3).
		return new LDrawPoint((x+p.x)/2.0, (y+p.y)/2.0, (z+p.z)/2.0);
	}

	/**
	 * @return this - p
	 */
	public LDrawPoint subtract(LDrawPoint p) {
		// Gives the vector from p to this point; swapping the operands reverses its sign.
		return new LDrawPoint(x-p.x, y-p.y, z-p.z);
	}

	public double length() {
		return Math.sqrt(x*x + y*y + z*z);
	}
}
