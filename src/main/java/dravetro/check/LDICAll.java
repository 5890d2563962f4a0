/*
 * Runs every individual part check on one part and merges their results into a single check
 * result. The constructor builds the checks in a fixed order, adding the collision check only on
 * request, then reads each check's short and long text, state, per-line messages and solvers.
 * Short texts are joined with a closing summary line, long texts are joined as they are, states
 * are folded with combine, and solvers are gathered so that one combined fix can run every
 * individual fix. All results are computed once, and the getters only return the stored values.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICAll extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICAll(LDIContext ctx, LDrawPart part) {
		this(ctx, part, false);
	}
	
	public LDICAll(LDIContext ctx, LDrawPart part, boolean checkCollidingParts) {
		// Counts the checks processed for the summary line: 12 by default, 13 when colliding parts
		// are checked.
		int done = 0;
		
		ArrayList<LDICheck> checks = new ArrayList<LDICheck>();
		checks.add(new LDICIsMpd(ctx, part));
		checks.add(new LDICMirroredParts(ctx, part));
		checks.add(new LDICMovedParts(ctx, part));
		checks.add(new LDICReferences(ctx, part));
		checks.add(new LDICAuthor(ctx, part));
		checks.add(new LDICLicenses(ctx, part));
		checks.add(new LDICSubfilesUnique(ctx, part));
		checks.add(new LDICSubfilesUsed(ctx, part));
		checks.add(new LDICFilenameGivenname(ctx, part));
		checks.add(new LDICFilenameOMR(ctx, part));
		checks.add(new LDICRubberColor(ctx, part));
		checks.add(new LDICBfcs(ctx, part));
		if (checkCollidingParts) {
			checks.add(new LDICCollidingParts(ctx, part));
		}
		StringBuffer rs = new StringBuffer();
		StringBuffer rl = new StringBuffer();
		partErrors = new HashMap<LDrawLine, ArrayList<LDICheckMessage>>();
		solver = new ArrayList<LDICheckSolve>();
		// Holds only the solvers whose isFix is true; it is final so the combined fix below can
		// capture it.
		final ArrayList<LDICheckSolve> fixer = new ArrayList<LDICheckSolve>();
		for (LDICheck c : checks) {
			rs.append(c.getShortResult());
			rl.append(c.getLongResult());
			resState = resState.combine(c.getState());
			HashMap<LDrawLine, ArrayList<LDICheckMessage>> pe = c.getPartErrors();
			if (pe != null) {
				// when two checks report errors for the same line, their messages are joined
				for (LDrawLine l : pe.keySet()) {
					partErrors.computeIfAbsent(l, k -> new ArrayList<LDICheckMessage>()).addAll(pe.get(l));
				}
			}
			List<LDICheckSolve> so = c.getSolver();
			if (so != null) {
				for (LDICheckSolve s : so) {
					solver.add(s);
					if (s.isFix()) {
						fixer.add(s);
					}
				}
			}
			done++;
		}
		rs.append("=> done ").append(done).append(" checks, overall rating: ").append(resState.toString()).append("\n");
		resShort = rs.toString();
		resLong = rl.toString();
		// An "All" fix is put first only when at least two fixes exist; with a single fix the list
		// stays as gathered. Its count is the sum of the counts the individual fixes return.
		if (fixer.size() > 1) {
			solver.add(0, new LDICheckSolveFix("All", "Do all possible fixes") {
				@Override
				public int fix() {
					int cnt = 0;
					for (LDICheckSolve f : fixer) {
						cnt += f.fix();
					}
					return cnt;
				}
			});
		}
		else if (solver.size() == 0) {
			// With no hints or fixes at all, callers get null rather than an empty list, which
			// matches checks that never create a solver list.
			solver = null;
		}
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
	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

}
