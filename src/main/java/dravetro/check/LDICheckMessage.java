package dravetro.check;

import java.util.List;

/**
 * A message for one line; levels go from 1 (hint) to 4 (severe).
 */
public class LDICheckMessage {
	public final String message;
	public final int level;

	public LDICheckMessage(String imessage, int ilevel) {
		message = imessage;
		level = ilevel;
	}

	/**
	 * @return the highest level of the messages, 0 for null or none
	 */
	public static int getMaxErrorLevel(List<LDICheckMessage> messages) {
		int max = 0;
		if (messages != null) {
			// Starting at 0 gives 0 for an empty list, below every valid level.
			for (LDICheckMessage m : messages) max = Math.max(max, m.level);
		}
		return max;
	}
}
