package dravetro.ldraw;

import java.util.ArrayList;

/**
 * Stores a LDraw part, which could be the whole model
 */
public class LDrawPart {
	// part headers
	public LDrawPartOrigin origin;
	public String loadedFromFilename;
	public String givenFilename;
	public String givenName;
	public String description;
	public String author;
	public String license;
	public boolean isCw;
	public ArrayList<LDrawLine> headers = new ArrayList<>();
	// actions (BFC/comments etc.)
	public ArrayList<LDrawLine> actions = new ArrayList<>();
	// graphic steps
	public ArrayList<LDrawLineStep> steps = new ArrayList<>();
	
	// type 1 parts (parent, sub-part list) - only used for the main part (for now)
	public LDrawPart owner;
	/**
	 * This stays null unless set elsewhere, so callers must check it first, as getSource does.
	 */
	public ArrayList<LDrawPart> subParts;
	
	public LDrawPart() { }
	
	/**
	 * Gets the lines for this part and all sub-parts, where no line-number details are left
	 * @return
	 */
	public String getSource() {
		StringBuilder s = new StringBuilder();
		// Only headers and actions are written, never steps. Sub-parts follow the main part in
		// list order.
		appendPart(s, this);
		if (subParts != null) {
			for (LDrawPart sub : subParts) {
				appendPart(s, sub);
			}
		}
		return s.toString();
	}
	
	// util: append source (non-steps)
	private static void appendPart(StringBuilder s, LDrawPart p) {
		// Each line's stored source text is written with a trailing newline, so the output keeps
		// the file's line layout.
		for (LDrawLine l : p.headers) {
			s.append(l.source);
			s.append("\n");
		}
		for (LDrawLine l : p.actions) {
			s.append(l.source);
			s.append("\n");
		}
	}
}
