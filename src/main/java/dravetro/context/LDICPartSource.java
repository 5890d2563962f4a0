package dravetro.context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A place parts are loaded from (library folder, zip, built-in test parts). Every part it loads
 * gets its origin.
 */
public abstract class LDICPartSource {
	public final LDrawPartOrigin origin;

	public LDICPartSource(LDrawPartOrigin iorigin) {
		origin = iorigin;
	}

	/** the context file's type value: "dir", "zip" or "test" */
	public abstract String getType();

	public abstract String getDest();

	/**
	 * Opens a part by its name with '/' separators, ignoring case; null when not in this source.
	 */
	protected abstract InputStream open(String name, LDILogger logger) throws IOException;

	/**
	 * Adds the names of all parts, as a reference names them ("s\\3001s01.dat").
	 */
	protected abstract void listPartNames(List<String> dest, LDILogger logger);

	/**
	 * Loads a part; its loadedFromFilename is the name as given. Null when not found or unreadable.
	 */
	LDrawPart loadPart(String name, boolean onlyHeader, LDILogger logger) {
		// References use '\\' and sources are searched with '/'. The stream is closed even when
		// parsing throws.
		try (InputStream is = open(name.replace('\\', '/'), logger)) {
			if (is == null) return null;
			BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			LDrawPart part = LDrawFiles.parseDef(name, br, origin, logger, onlyHeader);
			// The name as given, with '\\' kept, not the path inside the source.
			part.loadedFromFilename = name;
			return part;
		} catch (IOException e) {
			// A read error is logged and treated like a missing part.
			if (logger != null) logger.log("could not read part " + name + " from " + getType() + " " + getDest() + ": " + e.getMessage());
			return null;
		}
	}
}
