package dravetro.colldet;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dravetro.ldraw.LDrawPoint;

class Object3DTest {
	/**
	 * A penetration up to 0.1 counts as touching; the test with 0.05 relies on this.
	 */
	static final double TOL = 0.1;

	/**
	 * A closed box of 12 triangles from x0..x1 (and so on), turned by deg degrees about the
	 * vertical axis through its centre; flip reverses every triangle's winding.
	 */
	static Object3D box(double x0, double y0, double z0, double x1, double y1, double z1, double deg, boolean flip) {
		// Corner index bits choose the coordinates: bit 0 picks x, bit 1 picks y, bit 2 picks z.
		double[][] c = new double[8][];
		double cx = (x0 + x1) / 2, cz = (z0 + z1) / 2, s = Math.sin(Math.toRadians(deg)), co = Math.cos(Math.toRadians(deg));
		for (int i = 0; i < 8; i++) {
			double x = ((i & 1) == 0 ? x0 : x1) - cx, z = ((i & 4) == 0 ? z0 : z1) - cz;
			// Rotation about the vertical axis through (cx, cz) leaves y unchanged. With deg 0, s
			// is 0 and co is 1, so the corners stay put.
			c[i] = new double[] { cx + co * x + s * z, (i & 2) == 0 ? y0 : y1, cz - s * x + co * z };
		}
		// Each quad is split along its diagonal q[0]-q[2] into two triangles.
		int[][] quads = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 } };
		Object3D o = new Object3D();
		for (int[] q : quads) {
			LDrawPoint a = p(c[q[0]]), b = p(c[q[1]]), d = p(c[q[2]]), e = p(c[q[3]]);
			// Swapping the first and last vertex reverses the winding but keeps the same diagonal.
			if (flip) {
				o.addTri(d, b, a);
				o.addTri(a, e, d);
			} else {
				o.addTri(a, b, d);
				o.addTri(d, e, a);
			}
		}
		return o;
	}

	static LDrawPoint p(double[] v) {
		return new LDrawPoint(v[0], v[1], v[2]);
	}

	static int both(Object3D a, Object3D b) {
		// Summed both ways, so a face pair counts whichever object's faces are tested.
		return a.countIntersectingFaces(b, TOL) + b.countIntersectingFaces(a, TOL);
	}

	@Test
	void touchingFacesDoNotCountOverlapAndTiltDo() {
		Object3D brick = box(-20, 0, -20, 20, 24, 20, 0, false);
		// beside, on top, beside but shifted on two axes, on a corner, and apart
		assertEquals(0, both(brick, box(20, 0, -20, 60, 24, 20, 0, false)));
		assertEquals(0, both(brick, box(-20, -24, -20, 20, 0, 20, 0, true)));
		assertEquals(0, both(brick, box(10, -10, 20, 30, 10, 40, 0, false)));
		assertEquals(0, both(brick, box(20, 24, 20, 40, 48, 40, 0, false)));
		assertEquals(0, both(brick, box(25, 0, -20, 65, 24, 20, 0, false)));
		// sunk in by less than the tolerance still only touches
		assertEquals(0, both(brick, box(19.95, -10, -20, 59.95, 14, 20, 0, false)));

		// an overlap of one unit, from either side and either winding
		Object3D over = box(19, -10, -20, 59, 14, 20, 0, false);
		assertTrue(over.countIntersectingFaces(brick, TOL) > 0);
		assertTrue(brick.countIntersectingFaces(over, TOL) > 0);
		assertEquals(both(brick, over), both(brick, box(19, -10, -20, 59, 14, 20, 0, true)));
		// the same box beside it, turned by one degree, crosses its wall
		assertTrue(both(brick, box(20, 0, -20, 60, 24, 20, 1, false)) > 0);
		// With a gap of 0.5 the same 0.35 swing does not reach the brick.
		assertEquals(0, both(brick, box(20.5, 0, -20, 60.5, 24, 20, 1, false)));
	}
}
