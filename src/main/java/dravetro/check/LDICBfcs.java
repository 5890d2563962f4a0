/*
 * Walks the part and each subpart with an LDIWorker and reports misuse of BFC INVERTNEXT. It flags
 * the command outside files whose loaded or given name ends in .dat, and directly before a line,
 * triangle or quad. Handlers write into the shared long-text buffer and set the state to ERROR.
 * Only a hint is offered, never a fix.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLineBfcCmd;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

public class LDICBfcs extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICBfcs(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		checkPart(ctx, part, lrsb);
		if (part.subParts != null) {
			for (LDrawPart sb : part.subParts) {
				checkPart(ctx, sb, lrsb);
			}
		}
		if (resState == LDICheckState.OK) {
			resShort = "  ok : all BFC commands are valid\n";
		}
		else  {
			resShort = "error: at least one BFC command is invalid\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("BFC", "BFC errors are not solveable automatically with LDInspector"));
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

	private void checkPart(LDIContext ctx, LDrawPart part, final StringBuffer lrsb) {
		// Either filename ending in .dat, in any letter case, makes the file a .dat, so a subpart
		// that has only the given name "sub.DAT" counts too.
		final boolean isDat  = (part.loadedFromFilename != null && part.loadedFromFilename.toLowerCase().endsWith(".dat")) ||
			 (part.givenFilename != null && part.givenFilename.toLowerCase().endsWith(".dat"));
		LDIWorker w = new LDIWorker() {
			@Override
			public void handleInvertNext(LDrawLineBfcCmd cmd) {
				// The super call keeps the worker's pending-invert flag, which the geometry
				// handlers below read through getInvertNext.
				super.handleInvertNext(cmd);
				if (!isDat) {
					resState = LDICheckState.ERROR;
					lrsb.append("BFC INVERTNEXT is only allowed inside .dat files\n");
				}
			}

			@Override
			public void handleLine(LDrawLineLine line,
					LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
				// An INVERTNEXT directly followed by this statement still leaves the flag set
				// here, so it is reported, and this applies inside .dat files too.
				if (getInvertNext()) {
					resState = LDICheckState.ERROR;
					lrsb.append("BFC INVERTNEXT is only not allowed before drawLine statement\n");
				}
			}


			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1,
					LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				if (getInvertNext()) {
					resState = LDICheckState.ERROR;
					lrsb.append("BFC INVERTNEXT is only not allowed before drawTri statement\n");
				}
			}

			@Override
			public void handleQuad(LDrawLineQuad quad, LDrawPoint t1,
					LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
				if (getInvertNext()) {
					resState = LDICheckState.ERROR;
					lrsb.append("BFC INVERTNEXT is only not allowed before drawQuad statement\n");
				}
			}
						
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				// No referenced part is resolved, so the walk covers only this file's own lines.
				return null;
			}

		};
		w.work(part, false);
	}
}
