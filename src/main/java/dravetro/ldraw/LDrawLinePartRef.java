/*
 * Sub-file reference that asks the worker to resolve its name and, when a part comes back,
 * recurses into it with the combined matrix while saving and restoring the worker's inversion
 * flags.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLinePartRef extends LDrawLine {
	public final int colId;
	public final LDrawMatrix trans;
	public final String refname;
	
	public LDrawLinePartRef(LDrawPart ownerPart, int lineNumber, String sourceText, int colorId, LDrawMatrix transform, String refName){
		super(ownerPart, lineNumber, sourceText);
		colId = colorId;
		trans = transform;
		refname = refName;
	}
	
	@Override
	public void work(LDIWorker w, LDrawMatrix m, int pcol) {
		LDrawPart target = w.handlePartRef(this, refname, colId, pcol);
		if(target!=null) {
			boolean oldInvertAll = w.getInvertAll();
			boolean oldInvertExtra = w.getInvertExtra();
			// A pending invert-next flips invert-all for this one reference only. It is cleared
			// here and again below, even when the name does not resolve.
			if(w.getInvertNext()) {
				w.setInvertAll(!oldInvertAll);
				w.setInvertNext(false);		
			}
			LDrawMatrix dm = m.mul(trans);
			// A negative determinant means the combined transform mirrors, and this is passed to
			// the child as the extra inversion.
			w.setInvertExtra(dm.det<0.0);
			// Colour 16 inherits: with colId 16 and pcol 4, the child gets 4.
			int dpcol = (colId==16)?pcol:colId;
			w.work(target, false, dm, dpcol);
			w.setInvertAll(oldInvertAll);
			w.setInvertExtra(oldInvertExtra);
		}
		w.setInvertNext(false);
	}
	
	@Override
	public LDrawLine copy(LDrawPart newOwner, int newLineNr) {
		return new LDrawLinePartRef(newOwner,newLineNr,source,colId,trans,refname);
	}
	
	/**
	 * Replaces the last case-insensitive occurrence of refname and drops everything after it. The
	 * source is returned unchanged if the name is not found, and null is returned if either input
	 * is null.
	 */
	public String getSourceForReplacedRef(String newRefname) {
		if(source==null||newRefname==null) return null;
		int index = source.toLowerCase().lastIndexOf(refname.toLowerCase());
		if(index<0) return source;
		return source.substring(0, index).concat(newRefname);
	}
}
