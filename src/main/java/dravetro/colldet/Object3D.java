package dravetro.colldet;

import java.util.ArrayList;

import dravetro.ldraw.LDrawPoint;

/**
 * A triangle mesh in world coordinates, tested face by face against another mesh. Two triangles
 * cut into each other when each passes through the plane of the other by more than the tolerance
 * on both sides and their crossings of the common line overlap by more than the tolerance; so
 * faces that lie on each other, or touch along an edge or in a point, never count. The winding of
 * the triangles plays no part.
 */
public class Object3D {
	// each triangle as x1,y1,z1, x2,y2,z2, x3,y3,z3
	private final ArrayList<double[]> tris = new ArrayList<double[]>();
	// each triangle's bounding box as minx,miny,minz, maxx,maxy,maxz
	private final ArrayList<double[]> boxes = new ArrayList<double[]>();
	/**
	 * Starts inverted so the first triangle sets it. An object with no triangles then overlaps
	 * nothing.
	 */
	private final double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };

	public void addTri(LDrawPoint p1, LDrawPoint p2, LDrawPoint p3) {
		double[] t = { p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, p3.x, p3.y, p3.z };
		double[] b = new double[6];
		for (int k=0; k<3; k++) {
			b[k] = Math.min(t[k], Math.min(t[k+3], t[k+6]));
			b[k+3] = Math.max(t[k], Math.max(t[k+3], t[k+6]));
			box[k] = Math.min(box[k], b[k]);
			box[k+3] = Math.max(box[k+3], b[k+3]);
		}
		tris.add(t);
		boxes.add(b);
	}

	/**
	 * @return how many triangles of this object cut into at least one triangle of other
	 */
	public int countIntersectingFaces(Object3D other, double tolerance) {
		// Box tests run before the exact test: whole objects, then each triangle against the other
		// object, then triangle against triangle.
		if (!overlap(box, other.box)) return 0;
		int count = 0;
		for (int i=0; i<tris.size(); i++) {
			double[] b = boxes.get(i);
			if (!overlap(b, other.box)) continue;
			double[] t = tris.get(i);
			for (int j=0; j<other.tris.size(); j++) {
				if (overlap(b, other.boxes.get(j)) && cuts(t, other.tris.get(j), tolerance)) {
					count++;
					// One hit is enough, so the count is of this object's faces, not of pairs.
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Flat boxes of faces lying in an axis plane still overlap when they just meet.
	 */
	private static boolean overlap(double[] a, double[] b) {
		for (int k=0; k<3; k++) {
			if (Math.min(a[k+3], b[k+3]) < Math.max(a[k], b[k])) return false;
		}
		return true;
	}

	private static boolean cuts(double[] a, double[] b, double tol) {
		double[] na = normal(a), nb = normal(b);
		// Triangles with no area never cut.
		if (na == null || nb == null) return false;
		double[] da = distances(a, nb, b), db = distances(b, na, a);
		if (!straddles(da, tol) || !straddles(db, tol)) return false;
		// both planes cross in a line of direction dir; compare where each triangle crosses it
		double[] dir = cross(na, nb);
		double len = Math.sqrt(dot(dir, dir, 0));
		for (int k=0; k<3; k++) dir[k] /= len;
		double[] ia = interval(a, da, dir), ib = interval(b, db, dir);
		// Overlap of the two stretches: [0,5] and [3,9] overlap by 2, a cut when tol is below 2.
		return Math.min(ia[1], ib[1]) - Math.max(ia[0], ib[0]) > tol;
	}

	private static boolean straddles(double[] d, double tol) {
		return Math.max(d[0], Math.max(d[1], d[2])) > tol && Math.min(d[0], Math.min(d[1], d[2])) < -tol;
	}

	/**
	 * @return the unit normal of a triangle, null when it has no area
	 */
	private static double[] normal(double[] t) {
		double[] e1 = { t[3]-t[0], t[4]-t[1], t[5]-t[2] };
		double[] e2 = { t[6]-t[0], t[7]-t[1], t[8]-t[2] };
		double[] n = cross(e1, e2);
		double len = Math.sqrt(dot(n, n, 0));
		// The cross product's length is twice the area.
		if (len < 1e-12) return null;
		for (int k=0; k<3; k++) n[k] /= len;
		return n;
	}

	/**
	 * @return the signed distances of the corners of t to the plane through the first corner of p
	 * with normal n
	 */
	private static double[] distances(double[] t, double[] n, double[] p) {
		double d = dot(n, p, 0);
		return new double[] { dot(n, t, 0) - d, dot(n, t, 3) - d, dot(n, t, 6) - d };
	}

	/**
	 * @return the stretch, along dir, of the points where the triangle meets the other plane; d
	 * holds the corners' distances to that plane
	 */
	private static double[] interval(double[] t, double[] d, double[] dir) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i=0; i<3; i++) {
			int j = (i+1) % 3;
			double s;
			// A corner on the plane counts itself. The d[j] != 0 test skips the edge ending in it,
			// so it is not added twice.
			if (d[i] == 0) {
				s = dot(dir, t, 3*i);
			}
			else if ((d[i] < 0) != (d[j] < 0) && d[j] != 0) {
				// The fraction along the edge where it crosses the plane: d 2 and -6 give f =
				// 0.25, a quarter of the way from corner i.
				double f = d[i] / (d[i] - d[j]);
				s = dot(dir, t, 3*i) * (1-f) + dot(dir, t, 3*j) * f;
			}
			else {
				continue;
			}
			min = Math.min(min, s);
			max = Math.max(max, s);
		}
		return new double[] { min, max };
	}

	private static double[] cross(double[] u, double[] v) {
		return new double[] { u[1]*v[2] - u[2]*v[1], u[2]*v[0] - u[0]*v[2], u[0]*v[1] - u[1]*v[0] };
	}

	private static double dot(double[] n, double[] t, int off) {
		return n[0]*t[off] + n[1]*t[off+1] + n[2]*t[off+2];
	}
}
