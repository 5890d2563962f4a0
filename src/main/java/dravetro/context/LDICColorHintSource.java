package dravetro.context;

/**
 * Numbering schemes a colour hint refers to, with the keyword of their hint lines.
 */
public enum LDICColorHintSource {
	LDRAW("LDRAWID"),
	LEGO("LEGOID"),
	BRICKLINK("BRICKLINKID"),
	REBRICKABLE("REBRICKABLEID");

	/**
	 * Written by hintsToString, and matched by getHintSource ignoring case.
	 */
	public final String keyword;

	private LDICColorHintSource(String ikeyword) {
		keyword = ikeyword;
	}
}
