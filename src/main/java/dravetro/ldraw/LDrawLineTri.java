/*
 * Holds one triangle line with its own color and three corner points; working it maps each corner
 * through the given matrix and passes the transformed corners to the worker.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * Stores type 3 line
 */
public class LDrawLineTri extends LDrawLine {
	public final int colId;
	public final LDrawPoint p1, p2, p3;
	
	public LDrawLineTri(LDrawPart iowner, int ilineNr, String isource, int icolId, LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3) {
		super(iowner, ilineNr, isource);
		colId = icolId;
		p1 = ip1;
		p2 = ip2;
		p3 = ip3;
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		LDrawPoint t1 = m.apply(p1);
		LDrawPoint t2 = m.apply(p2);
		LDrawPoint t3 = m.apply(p3);
		// Both the line's own color id and the caller's color pcol are handed over, so the worker
		// decides which color applies.
		w.handleTri(this, t1, t2, t3, colId, pcol);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLineTri(newOwner, newLineNr, source, colId, p1, p2, p3);
	}
}
