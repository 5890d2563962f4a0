/*
 * Tests of LDrawEdit's header edits on parsed parts. They check each call's return value, the
 * rewritten source and, for the licence, the parsed field.
 */
package dravetro.ldraw;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class LDrawEditTest {
	@Test
	void editsFindTheirLineWhenItIsTheLastHeaderLine() throws Exception {
		// Here the Name line is the last header line, directly before the first type-1 line.
		LDrawPart p = LDrawFilesTest.parse("m.ldr", "0 FILE m.ldr\n0 Model\n0 Name: m.ldr\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n");
		// The Name line is rewritten in place, and the call returns 1.
		assertEquals(1, LDrawEdit.setGivenName(p, "n.ldr"));
		// The part already has a FILE line, so nothing is added and the call returns 0.
		assertEquals(0, LDrawEdit.addGivenFilename(p, "x.ldr"));
		assertEquals("0 FILE m.ldr\n0 Model\n0 Name: n.ldr\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n", p.getSource());

		p = LDrawFilesTest.parse("m.ldr", "0 Model\n0 Author: Jo\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n");
		// With these flags, the existing Author line is kept as it is.
		LDrawEdit.setAuthor(p, "Al", false, false, true);
		assertEquals("0 Model\n0 Author: Jo\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n", p.getSource());
	}

	@Test
	void setLicenseWritesLineAndField() throws Exception {
		LDrawPart p = LDrawFilesTest.parse("m.ldr", "0 Model\n0 Author: Jo\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n");
		// The value is trimmed, and the new line is placed after the Author line.
		assertEquals(1, LDrawEdit.setLicense(p, " Redistributable ", false, true, false));
		assertEquals("0 Model\n0 Author: Jo\n0 !LICENSE Redistributable\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n", p.getSource());
		assertEquals("Redistributable", p.license);
		// An empty value removes the line and sets the field to null.
		assertEquals(1, LDrawEdit.setLicense(p, "", false, true, false));
		assertEquals("0 Model\n0 Author: Jo\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n", p.getSource());
		assertNull(p.license);
	}

	@Test
	void embedIntoSingleFileModel() throws Exception {
		LDrawPart p = LDrawFilesTest.parse("m.ldr", "0 Model\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 u.dat\n");
		LDrawPart u = LDrawFilesTest.parse("u.dat", "0 Unofficial\n3 16 0 0 0 1 0 0 0 1 0\n");
		assertEquals(2, LDrawEdit.embed(p, List.of(u), null));
		// The embedded file is appended as a FILE section, and no FILE line is added for the model
		// itself.
		assertEquals("0 Model\n1 4 0 0 0 1 0 0 0 1 0 0 0 1 u.dat\n0 FILE u.dat\n0 Unofficial\n3 16 0 0 0 1 0 0 0 1 0\n", p.getSource());
	}
}
