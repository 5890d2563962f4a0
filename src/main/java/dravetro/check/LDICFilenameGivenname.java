/*
 * Compares each file's "0 Name:" header with its filename and offers a fix that syncs the names. A
 * part without a loaded filename is ignored. A lone file with no given name, no subparts and no
 * .mpd ending is compared against its loaded filename. Otherwise the main part and each subpart
 * are compared against their given filenames.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICFilenameGivenname extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICFilenameGivenname(LDIContext ctx, LDrawPart part) {
		String cmp = part.loadedFromFilename;
		StringBuffer lrsb = new StringBuffer();
		if (cmp == null) {
			resState = LDICheckState.IGN;
			resShort = " ign : part is not loaded from file, therefore filename is not checked\n";
			resLong = "";
			return;
		}
		// The .mpd test is case-sensitive, so a lone "model.MPD" is still compared with its loaded
		// filename.
		if (part.givenFilename == null && part.subParts == null && !cmp.endsWith(".mpd")) {
			check(cmp, part, lrsb);
		}
		else {
			check(part.givenFilename, part, lrsb);
			if (part.subParts != null) {
				for (LDrawPart sb : part.subParts) {
					check(sb.givenFilename, sb, lrsb);
				}
			}
		}
		if (resState == LDICheckState.OK) {
			resShort ="  ok : all files have a valid name line\n";
		}
		else {
			resShort = "error: at least one (sub)file name does not match the corresponding filename\n";
			solver = new ArrayList<LDICheckSolve>();
			// The sync fix is offered for every error, including a missing filename or a missing
			// name line.
			solver.add(new LDICheckSolveFix("Names", "Sync names with filenames") {
				@Override
				public int fix() {
					return LDrawEdit.syncName(part, true);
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

	private void check(String filename, LDrawPart part, StringBuffer lrsb) {
		String name  = getName(part, lrsb);
		if (filename == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing filename for ").append(part.givenFilename).append("\n");
		}
		if (name == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing name line for ").append(part.givenFilename).append("\n");
		}
		// Both missing cases are written before this return, so a file lacking both gets two
		// messages.
		if (filename == null || name == null) {
			return;
		}
		// equals is case-sensitive, so the name "3001.dat" checked against the filename "3001.DAT"
		// is an error.
		if (filename != null && name != null && filename.equals(name)) {
			return;
		}
		else {
			resState = LDICheckState.ERROR;
			lrsb.append("name \"").append(name).append("\" should match filename \"").append(filename).append("\" for ").append(part.givenFilename).append("\n");
		}
	}

	private String getName(LDrawPart part, StringBuffer lrsb) {
		int count = 0;
		String res = null;
		for (LDrawLine l : part.headers) {
			String lcl = l.source.toLowerCase();
			if (lcl.startsWith("0 name: ")) {
				// The header is found in any letter case, but the name keeps its original letters;
				// 8 is the length of "0 name: ". With several name lines the last one is kept, but
				// that case returns null below.
				res = l.source.substring(8);
				count ++;
			}
		}
		if (count == 1) {
			return res;
		}
		if (count == 0) {
			lrsb.append("item has no Name field\n");
		}
		else {
			lrsb.append("item has multiple Name fields\n");
		}
		resState = LDICheckState.ERROR;
		return null;
	}
}
