/*
 * Checks that colour hint text, ids with names per source joined by " // ", parses into hint
 * objects and prints back to the same text, for every predefined colour and for hand-written edge
 * cases.
 */
package dravetro.context;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class LDICColorHintTest {
	@Test
	void predefinedHintsParseAndRoundTrip() {
		int withHints = 0;
		for (LDICColor c : LDICColor.getPredefinedColors()) {
			if (c.hints.isEmpty()) continue;
			withHints++;
			String s = LDICColorHint.hintsToString(c.hints);
			List<LDICColorHint> back = LDICColorHint.getHintsFromString(s);
			assertEquals(c.hints.size(), back.size(), s);
			for (int i = 0; i < back.size(); i++) {
				assertEquals(c.hints.get(i).source, back.get(i).source, s);
				assertEquals(c.hints.get(i).id, back.get(i).id, s);
				assertEquals(c.hints.get(i).name, back.get(i).name, s);
			}
		}
		// More than 100 predefined colours must carry hints, so an empty table cannot pass.
		assertTrue(withHints > 100);
		// several ids with their names in one part
		String five = "LEGOID 22 / 221 - Medium Reddish Violet / Bright Purple // BRICKLINKID 47 - Dark Pink // REBRICKABLEID 5 - Dark Pink";
		// One source may give several ids split by " / " with as many names; the first source's
		// two ids make two hints, four in all, and printing joins them back into the same text.
		List<LDICColorHint> h = LDICColorHint.getHintsFromString(five);
		assertEquals(4, h.size());
		assertEquals(221, h.get(1).id);
		assertEquals("Bright Purple", h.get(1).name);
		assertEquals(LDICColorHintSource.BRICKLINK, h.get(2).source);
		assertEquals(five, LDICColorHint.hintsToString(h));
	}

	@Test
	void oddHintTexts() {
		List<LDICColorHint> empty = LDICColorHint.getHintsFromString("");
		assertTrue(empty.isEmpty());
		// The list returned for empty text accepts add.
		empty.add(new LDICColorHint(LDICColorHintSource.LEGO, 1, "White"));
		assertEquals(LDICColorHintSource.REBRICKABLE, LDICColorHint.getHintSource("rebrickableid"));
		assertNull(LDICColorHint.getHintSource("PEERID"));
		// unknown keyword and a bad id are skipped, a name with " / " but one id stays whole
		List<LDICColorHint> h = LDICColorHint.getHintsFromString("PEERID 3 - X // LEGOID x - Y // LDRAWID 7 - Speckle Black / Silver");
		assertEquals(1, h.size());
		assertEquals("Speckle Black / Silver", h.get(0).name);
		assertEquals("LDRAWID 7 - Speckle Black / Silver", LDICColorHint.hintsToString(h));
	}
}
