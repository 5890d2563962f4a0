/*
 * Lists where a part was loaded from, each value carrying a short name, a full name, an
 * explanation and a display color packed as 0xRRGGBBAA, as in ColorHelper.
 */
package dravetro.ldraw;

/**
 * Part origin
 */
public enum LDrawPartOrigin {
	OFFICIAL("ofc", "official", "part loaded from a library tagged \"official\"", 0x00ff00_ff),
	UNOFFICIAL("uno", "unofficial", "part loaded from a library tagged \"unofficial\"", 0xef8f4f_ff),
	SELF("self", "selfcontained", "part loaded from the specified file", 0x00ffff_ff),
	UNRESOLVED("unrsv", "unresolved", "part is not yet being searched for", 0x7f7f7f_ff),
	MISSING("miss", "missing", "part could not be found in the current context", 0xaf0000_ff)
	;

	public final String nameShort;
	public final String nameFull;
	public final String explanation;
	public final int rgbaCol;
	
	private LDrawPartOrigin(String ins, String inf, String iexpl, int icolor) {
		nameShort = ins;
		nameFull = inf;
		explanation = iexpl;
		rgbaCol = icolor;
	}
	
	@Override
	public String toString() {
		// Printing a value yields its short name, e.g. "ofc" for OFFICIAL, which getByShortName
		// maps back to the same value.
		return nameShort;
	}
	
	/**
	 * Get a value by its short name
	 * @param chk
	 * @return
	 */
	public static LDrawPartOrigin getByShortName(String chk) {
		for (LDrawPartOrigin o : values()) {
			if (o.nameShort.equals(chk)) {
				return o;
			}
		}
		// An unmatched or null name falls back to MISSING instead of failing; e.g. "xyz" gives
		// MISSING.
		return MISSING;
	}

	/**
	 * Get a value by its full name
	 * @param chk
	 * @return
	 */
	public static LDrawPartOrigin getByFullName(String chk) {
		for (LDrawPartOrigin o : values()) {
			if (o.nameFull.equals(chk)) {
				return o;
			}
		}
		return MISSING;
	}
}
