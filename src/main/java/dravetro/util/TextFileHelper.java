package dravetro.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Text resource helpers
 */
public class TextFileHelper {
	/**
	 * @return the trimmed first line of a class-path resource, or null when it is absent, empty or
	 * unreadable
	 */
	public static String loadFirstLine(String resource) {
		// A name without a leading "/" is resolved relative to this class's package.
		try (InputStream in = TextFileHelper.class.getResourceAsStream(resource)) {
			if (in == null) return null;
			// Only the first line is read, decoded as UTF-8.
			String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
			if (line == null || (line = line.trim()).length() == 0) return null;
			return line;
		} catch (Exception e) {
			return null;
		}
	}
}
