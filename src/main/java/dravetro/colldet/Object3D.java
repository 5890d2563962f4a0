package dravetro.colldet;

import dravetro.ldraw.LDrawPoint;

public class Object3D {
	// SKELETON
	public void addTri(LDrawPoint p1, LDrawPoint p2, LDrawPoint p3) {}
	public int countIntersectingFaces(Object3D other, double tolerance) { return 0; }
}
