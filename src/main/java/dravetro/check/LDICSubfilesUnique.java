/*
 * Collects the FILE names of the main file and its subfiles in a map keyed by lower-case name. The
 * first file with a name owns it. Each later file with the same name sets ERROR and adds a line
 * naming both files' first header lines. An OK result has no solver; ERROR offers one rename hint.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

/**
 * Checks that the FILE names of the main file and of all subfiles are unique, ignoring case, since
 * a reference could resolve to either file.
 */
public class LDICSubfilesUnique extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUnique(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		HashMap<String, LDrawPart> names = new HashMap<String, LDrawPart>();
		// The main file goes in first, so a subfile that clashes with it names the main file as
		// the earlier one.
		check(part, names, lrsb);
		if (part.subParts != null) {
			for (LDrawPart sb : part.subParts) {
				check(sb, names, lrsb);
			}
		}
		if (resState == LDICheckState.OK) {
			resShort = "  ok : all (sub)file names are unique\n";
		}
		else {
			resShort = "error: at least two (sub)files have the same name\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Unique", "Rename subfiles so that each FILE name is used only once"));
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

	private void check(LDrawPart part, HashMap<String, LDrawPart> names, StringBuffer lrsb) {
		// a plain file has no FILE name to clash with
		if (part.givenFilename == null) {
			return;
		}
		// putIfAbsent returns the file already holding the key and leaves it there: "Sub.ldr" and
		// later "sub.LDR" share key "sub.ldr", so the second is reported, and a third copy is also
		// compared with the first.
		LDrawPart first = names.putIfAbsent(part.givenFilename.toLowerCase(), part);
		if (first != null) {
			resState = LDICheckState.ERROR;
			// Relies on each part with a FILE name having at least one header line to give a line
			// number.
			lrsb.append("subfile ").append(part.givenFilename).append(" starting in line ").append(part.headers.get(0).lineNr)
				.append(" has the same name as the file starting in line ").append(first.headers.get(0).lineNr).append("\n");
		}
	}
}
