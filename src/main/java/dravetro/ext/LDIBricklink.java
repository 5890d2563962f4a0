package dravetro.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;

/**
 * Reads BrickLink's colour list from its catalog download (tab-separated text: Color ID, Color Name,
 * RGB, ...). The base address comes from the system property ldi.bricklink.url (default the real
 * service).
 */
public class LDIBricklink {
	private static final String DEFAULT_URL = "https://www.bricklink.com";

	/**
	 * One BRICKLINK hint (id, name) per colour line; the header and other lines whose first column
	 * is no number are skipped. An answer without any colour line (e.g. a login page) is an
	 * IOException.
	 */
	public static List<LDICColorHint> loadColorMappingFromWeb() throws IOException {
		String base = System.getProperty("ldi.bricklink.url", DEFAULT_URL);
		// Trailing slashes are stripped from the base, so a base ending in '/' does not give a
		// doubled slash before the path.
		String text = LDIRebrickable.httpGet(base.replaceAll("/+$", "") + "/catalogDownload.asp?viewType=3&downloadType=T", null, "Bricklink");
		List<LDICColorHint> res = new ArrayList<>();
		// Accepts both "\r\n" and "\n" line ends.
		for (String line : text.split("\r?\n")) {
			String[] cols = line.split("\t");
			// The first column must be all digits, so parseInt never sees the header line.
			if (cols.length < 2 || !cols[0].trim().matches("\\d+"))
				continue;
			res.add(new LDICColorHint(LDICColorHintSource.BRICKLINK, Integer.parseInt(cols[0].trim()), cols[1].trim()));
		}
		if (res.isEmpty())
			throw new IOException("Bricklink answer holds no colour list");
		return res;
	}
}
