/*
 * Checks that the part and each of its subparts carry exactly one author header line. It offers a
 * hint, and also a fix that rewrites the author lines when the context has a default author. Each
 * header scan appends to the shared long-text buffer and raises the shared state, and the short
 * text is chosen from the final state after all files are scanned.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICAuthor extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICAuthor(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		doCheckAuthorInHeader(part, lrsb);
		if (part.subParts != null) {
			for (LDrawPart sb : part.subParts) {
				doCheckAuthorInHeader(sb, lrsb);
			}
		}
		if (resState == LDICheckState.OK) {
			resShort = "  ok : all files contain an author field\n";
		}
		else {
			if (resState == LDICheckState.HINT) {
				resShort = " hint: at least one (sub)file author field could be optimized\n";
			}
			else {
				resShort = "error: at least one (sub)file has no or multiple author fields\n";
			}
			// The solver list is created only when something was found; on OK it stays null.
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Author", "Each part should have exactly one author line"));
			// No fix is offered without a default author, because the fix writes that value.
			if (ctx.getDefaultAuthor() != null) {
				solver.add(new LDICheckSolveFix("Author", "Ensure exactly one author line") {
					@Override
					public int fix() {
						return LDrawEdit.setAuthor(part, ctx.getDefaultAuthor(), true, false, true);
					}
				});
			}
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

	private void doCheckAuthorInHeader(LDrawPart part, StringBuffer lrsb) {
		List<LDrawLine> lines = part.headers;
		String name = part.givenFilename;
		int count = 0;
		String firstAuthor = null;
		boolean different = false;
		// Matching uses the lowercased line, so "0 Author:" is found, and two author lines that
		// differ only in letter case count as identical.
		for (LDrawLine l : lines) {
			String lcl = l.source.toLowerCase();
			if (lcl.startsWith("0 author: ")) {
				if (firstAuthor == null) {
					firstAuthor = lcl;
				}
				else {
					if (!firstAuthor.equals(lcl)) {
						different = true;
					}
				}
				count++;
			}
		}
		if (count == 1) {
			return;
		}
		else if (count > 1 && !different) {
			lrsb.append("part ").append(name).append(" has multiple identical author fields\n");
			// Identical duplicates only raise the state to a hint through combine, while any
			// missing or conflicting field sets ERROR directly below.
			resState = resState.combine(LDICheckState.HINT);
		}
		else {
			if (count == 0) {
				lrsb.append("part ").append(name).append(" has no author field\n");
			}
			else {
				lrsb.append("part ").append(name).append(" has multiple author fields\n");
			}
			resState = LDICheckState.ERROR;
		}
	}
}
