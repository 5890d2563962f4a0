package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.ldraw.LDrawLine;

/**
 * One check of a part or part list; a subclass runs its check in the constructor.
 */
public abstract class LDICheck {
	public abstract LDICheckState getState();

	public abstract String getShortResult();

	public abstract String getLongResult();

	/**
	 * @return the ways to solve the findings, or null when there is nothing to offer
	 */
	public List<LDICheckSolve> getSolver() {
		return null;
	}

	/**
	 * @return the messages per line of the part, or null when no line is marked
	 */
	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return null;
	}

	/**
	 * Adds a message for a line, creating the map when it is null.
	 * @return the map
	 */
	protected static HashMap<LDrawLine, ArrayList<LDICheckMessage>> addPartError(HashMap<LDrawLine, ArrayList<LDICheckMessage>> map, LDrawLine line, String message, int level) {
		// Callers keep their map null until the first message, so getPartErrors stays null when
		// nothing is marked. The returned map must be stored back.
		if (map == null) map = new HashMap<LDrawLine, ArrayList<LDICheckMessage>>();
		// Several messages for one line are kept in the order added.
		map.computeIfAbsent(line, l -> new ArrayList<LDICheckMessage>()).add(new LDICheckMessage(message, level));
		return map;
	}
}
