package dravetro.context;

import java.util.List;

public class LDICColorHint {
	public final LDICColorHintSource source;
	public final int id;
	public final String name;

	public LDICColorHint(LDICColorHintSource isource, int iid, String iname) {
		source = isource;
		id = iid;
		name = iname;
	}

	public static List<LDICColorHint> getHintsFromString(String s) {
		return new java.util.ArrayList<>(); // SKELETON
	}

	public static String hintsToString(List<LDICColorHint> hints) {
		return ""; // SKELETON
	}

	public static LDICColorHintSource getHintSource(String comp) {
		return null; // SKELETON
	}

	public static void addHintsFromIdNameString(List<LDICColorHint> dest, LDICColorHintSource src, String idsNames) {
		// SKELETON
	}
}
