package dravetro.context;

import java.util.ArrayList;
import java.util.List;

/**
 * One id and name of a colour in another numbering scheme (LEGO, Bricklink, Rebrickable, LDraw).
 * As text, hints read "LEGOID 22 / 221 - Medium Reddish Violet / Bright Purple // BRICKLINKID 47 -
 * Dark Pink", the form of the LDraw colour hint lines.
 */
public class LDICColorHint {
	public final LDICColorHintSource source;
	public final int id;
	public final String name;

	public LDICColorHint(LDICColorHintSource isource, int iid, String iname) {
		source = isource;
		id = iid;
		name = iname;
	}

	/**
	 * Parses "COMP ids - names // COMP ...". Parts with an unknown keyword or an invalid id are
	 * skipped; an empty or null string gives an empty list. The list is mutable.
	 */
	public static List<LDICColorHint> getHintsFromString(String s) {
		ArrayList<LDICColorHint> res = new ArrayList<>();
		if (s == null) return res;
		for (String comp : s.split("//")) {
			comp = comp.trim();
			if (comp.length() == 0) continue;
			// Splits the keyword from the rest at the first whitespace. A bare keyword has no ids
			// and adds nothing.
			String[] keyRest = comp.split("\\s+", 2);
			LDICColorHintSource src = getHintSource(keyRest[0]);
			if (src != null && keyRest.length > 1) {
				addHintsFromIdNameString(res, src, keyRest[1]);
			}
		}
		return res;
	}

	/**
	 * Inverse of getHintsFromString: following hints of one source share one part.
	 */
	public static String hintsToString(List<LDICColorHint> hints) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < hints.size()) {
			LDICColorHintSource src = hints.get(i).source;
			StringBuilder ids = new StringBuilder();
			StringBuilder names = new StringBuilder();
			boolean named = false;
			// Only adjacent hints of one source are grouped: LEGO, BRICKLINK, LEGO gives three
			// parts.
			for (; i < hints.size() && hints.get(i).source == src; i++) {
				LDICColorHint h = hints.get(i);
				if (ids.length() > 0) {
					ids.append(" / ");
					names.append(" / ");
				}
				ids.append(h.id);
				// One named hint marks the whole group as named. Missing names leave empty slots
				// between the separators.
				if (h.name != null && h.name.length() > 0) {
					names.append(h.name);
					named = true;
				}
			}
			if (sb.length() > 0) sb.append(" // ");
			sb.append(src.keyword).append(' ').append(ids);
			if (named) sb.append(" - ").append(names);
		}
		return sb.toString();
	}

	/**
	 * Source for a hint keyword such as "LEGOID" (ignoring case), null for an unknown word.
	 */
	public static LDICColorHintSource getHintSource(String comp) {
		for (LDICColorHintSource s : LDICColorHintSource.values()) {
			if (s.keyword.equalsIgnoreCase(comp)) return s;
		}
		return null;
	}

	/**
	 * Adds the hints of "22 / 221 - Medium Reddish Violet / Bright Purple" to dest. When the
	 * number of names differs from the number of ids, every id gets the whole name text.
	 */
	public static void addHintsFromIdNameString(List<LDICColorHint> dest, LDICColorHintSource src, String idsNames) {
		String ids = idsNames;
		String names = "";
		// The first '-' ends the ids, so names may contain further dashes.
		int dash = idsNames.indexOf('-');
		if (dash >= 0) {
			ids = idsNames.substring(0, dash);
			names = idsNames.substring(dash + 1).trim();
		}
		String[] idList = ids.trim().split("\\s*/\\s*");
		// Ids split on '/' with optional spaces, names only on '/' with spaces around it, so a '/'
		// inside a name without spaces stays part of that name.
		String[] nameList = names.split("\\s+/\\s+");
		for (int i = 0; i < idList.length; i++) {
			try {
				int id = Integer.parseInt(idList[i]);
				// "22 / 221 - Purple" has two ids and one name, so both hints get "Purple".
				dest.add(new LDICColorHint(src, id, nameList.length == idList.length ? nameList[i] : names));
			} catch (NumberFormatException e) {
				// not a hint: skipped
			}
		}
	}
}
