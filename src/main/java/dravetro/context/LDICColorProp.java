package dravetro.context;

/**
 * Colour finish; the names are the LDraw COLOUR keywords.
 */
public enum LDICColorProp {
	/**
	 * RUBBER marks the colours LDICRubberColor accepts for rubber parts.
	 */
	SOLID, CHROME, PEARLESCENT, RUBBER, METAL
}
