/*
 * Finds subfiles that are never reached from the main model. A reference walk from the main part
 * calls usePart for each referenced name. usePart marks a matching subfile as used and returns it
 * only the first time it is named; afterwards it returns null. Subfiles left unmarked are listed
 * with their first header line and make the result WARN, together with a fix that removes them
 * all. With no subfiles, the walk is skipped and the result is OK.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorkerRefWalk;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

/**
 * Checks that every subfile is reached from the main model, through references, meta lines or
 * texmap comments.
 */
public class LDICSubfilesUsed extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUsed(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		final HashSet<LDrawPart> used = new HashSet<LDrawPart>();
		final ArrayList<LDrawPart> unused = new ArrayList<LDrawPart>();
		if (part.subParts != null) {
			LDIWorkerRefWalk w = new LDIWorkerRefWalk() {
				// Only the model's own subfiles are followed; each is walked once, which also ends
				// reference cycles.
				@Override
				public LDrawPart usePart(String partName) {
					for (LDrawPart sp : part.subParts) {
						// Names match ignoring case, and the loop stops at the first match, so of
						// two subfiles with the same name only the first can be marked used.
						if (sp.givenFilename.equalsIgnoreCase(partName)) {
							return used.add(sp) ? sp : null;
						}
					}
					return null;
				}
			};
			w.work(part, false);
			for (LDrawPart sb : part.subParts) {
				if (!used.contains(sb)) {
					unused.add(sb);
					lrsb.append("subfile ").append(sb.givenFilename).append(" starting in line ").append(sb.headers.get(0).lineNr).append(" is not used\n");
				}
			}
		}
		// Also true when the part has no subfiles at all.
		if (unused.size() == 0) {
			resShort = "  ok : all subfiles are used\n";
		}
		else {
			resState = LDICheckState.WARN;
			resShort = " warn: at least one subfile is not used\n";
			solver = new ArrayList<LDICheckSolve>();
			// The fix keeps the unused list it was built with, so calling it later removes exactly
			// those subfile objects.
			solver.add(new LDICheckSolveFix("Rem.Unused", "Remove " + unused.size() + " unused subfiles") {
				@Override
				public int fix() {
					// Returns what LDrawEdit.remove returns, which the solver contract treats as
					// the number of lines changed.
					return LDrawEdit.remove(part, unused);
				}
			});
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
}
