/*
 * Serves three built-in box parts, a 1 x 1 brick, a 2 x 2 brick and a 1 x 1 plate, from LDraw text
 * held in a static map, so no folder or zip is needed. open looks the name up in lower case and
 * returns the text as UTF-8 bytes. listPartNames gives the map keys in insertion order. The source
 * has no place on disk, so getDest is empty.
 */
package dravetro.context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A few simple box-shaped parts held in the class, so search, render and checks can be tried
 * without a library.
 */
public class LDICPTest extends LDICPartSource {
	// lower-case name -> LDraw text
	private static final LinkedHashMap<String, String> PARTS = new LinkedHashMap<>();
	static {
		// Each text is a header (title, name, author, licence, BFC line), six quads for the faces
		// of a box, and twelve edge lines. This brick spans -10 to 10 in x and z and 0 to 24 in y.
		// The text block drops the common leading tabs, so each LDraw line starts at column zero
		// and the text ends with a newline.
		PARTS.put("3005.dat", """
			0 Brick  1 x  1
			0 Name: 3005.dat
			0 Author: Test Part Source
			0 !LICENSE Licensed under CC BY 4.0 : see CAreadme.txt

			0 BFC CERTIFY CCW

			4 16 -10 0 10 -10 24 10 -10 24 -10 -10 0 -10
			4 16 10 0 -10 10 24 -10 10 24 10 10 0 10
			4 16 -10 0 -10 10 0 -10 10 0 10 -10 0 10
			4 16 -10 24 10 10 24 10 10 24 -10 -10 24 -10
			4 16 -10 24 -10 10 24 -10 10 0 -10 -10 0 -10
			4 16 -10 0 10 10 0 10 10 24 10 -10 24 10
			2 24 -10 0 -10 -10 0 10
			2 24 -10 0 -10 -10 24 -10
			2 24 -10 0 -10 10 0 -10
			2 24 -10 0 10 -10 24 10
			2 24 -10 0 10 10 0 10
			2 24 -10 24 -10 -10 24 10
			2 24 -10 24 -10 10 24 -10
			2 24 -10 24 10 10 24 10
			2 24 10 0 -10 10 0 10
			2 24 10 0 -10 10 24 -10
			2 24 10 0 10 10 24 10
			2 24 10 24 -10 10 24 10
			""");
		// Same layout as the 1 x 1 brick with x and z widened to -20 to 20, giving four times the
		// footprint at the same height of 24.
		PARTS.put("3003.dat", """
			0 Brick  2 x  2
			0 Name: 3003.dat
			0 Author: Test Part Source
			0 !LICENSE Licensed under CC BY 4.0 : see CAreadme.txt

			0 BFC CERTIFY CCW

			4 16 -20 0 20 -20 24 20 -20 24 -20 -20 0 -20
			4 16 20 0 -20 20 24 -20 20 24 20 20 0 20
			4 16 -20 0 -20 20 0 -20 20 0 20 -20 0 20
			4 16 -20 24 20 20 24 20 20 24 -20 -20 24 -20
			4 16 -20 24 -20 20 24 -20 20 0 -20 -20 0 -20
			4 16 -20 0 20 20 0 20 20 24 20 -20 24 20
			2 24 -20 0 -20 -20 0 20
			2 24 -20 0 -20 -20 24 -20
			2 24 -20 0 -20 20 0 -20
			2 24 -20 0 20 -20 24 20
			2 24 -20 0 20 20 0 20
			2 24 -20 24 -20 -20 24 20
			2 24 -20 24 -20 20 24 -20
			2 24 -20 24 20 20 24 20
			2 24 20 0 -20 20 0 20
			2 24 20 0 -20 20 24 -20
			2 24 20 0 20 20 24 20
			2 24 20 24 -20 20 24 20
			""");
		// Same footprint as the 1 x 1 brick, but y only reaches 8 instead of 24.
		PARTS.put("3024.dat", """
			0 Plate  1 x  1
			0 Name: 3024.dat
			0 Author: Test Part Source
			0 !LICENSE Licensed under CC BY 4.0 : see CAreadme.txt

			0 BFC CERTIFY CCW

			4 16 -10 0 10 -10 8 10 -10 8 -10 -10 0 -10
			4 16 10 0 -10 10 8 -10 10 8 10 10 0 10
			4 16 -10 0 -10 10 0 -10 10 0 10 -10 0 10
			4 16 -10 8 10 10 8 10 10 8 -10 -10 8 -10
			4 16 -10 8 -10 10 8 -10 10 0 -10 -10 0 -10
			4 16 -10 0 10 10 0 10 10 8 10 -10 8 10
			2 24 -10 0 -10 -10 0 10
			2 24 -10 0 -10 -10 8 -10
			2 24 -10 0 -10 10 0 -10
			2 24 -10 0 10 -10 8 10
			2 24 -10 0 10 10 0 10
			2 24 -10 8 -10 -10 8 10
			2 24 -10 8 -10 10 8 -10
			2 24 -10 8 10 10 8 10
			2 24 10 0 -10 10 0 10
			2 24 10 0 -10 10 8 -10
			2 24 10 0 10 10 8 10
			2 24 10 8 -10 10 8 10
			""");
	}

	public LDICPTest(LDrawPartOrigin iorigin) {
		super(iorigin);
	}

	@Override
	public String getType() {
		return "test";
	}

	@Override
	public String getDest() {
		return "";
	}

	@Override
	protected InputStream open(String name, LDILogger logger) {
		// Keys are lower-case bare names, so "3005.DAT" matches but a name with a folder, such as
		// "s/3005.dat", never does.
		String text = PARTS.get(name.toLowerCase());
		return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void listPartNames(List<String> dest, LDILogger logger) {
		// The lower-case keys are added in the order they were put into the map.
		dest.addAll(PARTS.keySet());
	}
}
