/*
 * Detects parts in a model that intersect each other. The model walk turns the triangles and quads
 * reached under each top-level .dat reference into one Object3D, mapped back to its reference
 * line. Every pair of objects is then tested for intersecting faces within a tolerance. Each hit
 * marks both reference lines with a "collides" message and sets ERROR. A top-level file whose name
 * ends in .dat is reported as IGN and not walked.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.colldet.Object3D;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

public class LDICCollidingParts extends LDICheck {
	/**
	 * Passed as the tolerance to countIntersectingFaces for every pair.
	 */
	public static final double TEST_TOLERANCE = 0.1;
	
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICCollidingParts(LDIContext ctx, LDrawPart part) {
		if (isDat(part)) {
			resState = LDICheckState.IGN;
			resShort = " ign : file ends with .dat and is therefore not checked for colliding parts\n";
			resLong = "";
			return;
		}
		StringBuffer lrsb = new StringBuffer();
		HashMap<Object3D, LDrawLinePartRef> objMap = buildObjects(ctx, part, lrsb);
		ArrayList<Object3D> objs = new ArrayList<Object3D>(objMap.keySet());
		// Starting i at 1 and keeping j below i tests each unordered pair once, so 4 objects give
		// 1+2+3 = 6 tests.
		for (int i=1; i<objs.size(); i++) {
			Object3D o1 = objs.get(i);
			for (int j=0; j<i; j++) {
				Object3D o2 = objs.get(j);
				if (o1.countIntersectingFaces(o2, TEST_TOLERANCE) > 0) {
					LDrawLinePartRef r1 = objMap.get(o1);
					LDrawLinePartRef r2 = objMap.get(o2);
					// make sure the higher linenumber comes first
					if (r1.lineNr < r2.lineNr) {
						LDrawLinePartRef tmp = r1;
						r1 = r2;
						r2 = tmp;
					}
					resState = LDICheckState.ERROR;
					lrsb.append("part ").append(r1.refname).append(" in line ").append(r1.lineNr).append(" collides with part ").append(r2.refname).append(" in line ").append(r2.lineNr).append("\n");
					// The field starts null, and whatever map addPartError returns is stored back.
					partErrors = addPartError(partErrors, r1, "collides", 4);
					partErrors = addPartError(partErrors, r2, "collides", 4);
				}
			}
		}
		if (resState == LDICheckState.OK) {
			resShort = "  ok : no colliding parts\n";
		}
		else  {
			resShort = "error: contains colliding parts\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Collision", "Check part placement"));
		}
		resLong = lrsb.toString();
	}

	@Override
	public LDICheckState getState() {
		return resState;
	}

	@Override
	public String getShortResult() {
		return resShort;
	}

	@Override
	public String getLongResult() {
		return resLong;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

	@Override
	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

	private boolean isDat(LDrawPart part) {
		if ((part.loadedFromFilename != null && part.loadedFromFilename.toLowerCase().endsWith(".dat")) ||
				(part.givenFilename != null && part.givenFilename.toLowerCase().endsWith(".dat"))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private HashMap<Object3D, LDrawLinePartRef> buildObjects(final LDIContext ctx, LDrawPart part, final StringBuffer lrsb) {
		final HashMap<Object3D, LDrawLinePartRef> objMap = new HashMap<Object3D, LDrawLinePartRef>();
		LDIWorker w = new LDIWorker() {
			private Object3D obj = new Object3D();
			private HashSet<String> missing = new HashSet<String>();
			private boolean curInDat;
			private LDrawLinePartRef nextRef;
			
			@Override
			public void work(LDrawPart part, boolean doHeaders, LDrawMatrix m, int colId) {
				// The dat flag and pending reference are saved because work recurses per
				// referenced part and must restore curInDat on the way out.
				boolean oldDat = curInDat;
				LDrawLinePartRef ref = nextRef;
				curInDat = isDat(part);
				super.work(part, doHeaders, m, colId);
				// Only the step from a non-.dat file into a .dat closes an object, so everything
				// drawn under that part, including nested .dat subfiles, lands in one Object3D
				// keyed by the reference that opened it.
				if (!oldDat && curInDat) {
					objMap.put(obj, ref);
					obj = new Object3D();
				}
				curInDat = oldDat;
			}
			
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(ref.owner, partName, null);
				if (res == null) {
					// Each missing name is reported once per walk, however many lines reference
					// it.
					if (!missing.contains(partName)) {
						lrsb.append("part ").append(partName).append(" is missing, missing content not checked\n");
						missing.add(partName);
					}
					return null;
				}
				else {
					// Remembered so the next work call, which enters this part, can map its object
					// to this line.
					nextRef = ref;
					return res;
				}
			}

			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1,
					LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				if (getFaceInvertion()) {
					obj.addTri(t3, t1, t2);
				}
				else {
					obj.addTri(t1, t2, t3);
				}
			}
			

			@Override
			public void handleQuad(LDrawLineQuad quad, LDrawPoint t1,
					LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
				// In both branches each quad is split into two triangles along the t1–t3 diagonal.
				if (getFaceInvertion()) {
					obj.addTri(t3, t1, t2);
					obj.addTri(t1, t3, t4);
				}
				else {
					obj.addTri(t1, t2, t3);
					obj.addTri(t3, t4, t1);
				}
			}
			
		};
		w.work(part, false);
		return objMap;
	}
}
