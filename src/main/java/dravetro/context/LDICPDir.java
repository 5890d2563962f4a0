/*
 * Serves parts from an LDraw library folder on disk. open tries the name under parts/, then p/,
 * then the folder itself, and returns a stream for the first regular file found. find resolves
 * each path element by its exact name first and falls back to a case-insensitive match through
 * folder listings cached per folder. listPartNames walks parts/ recursively and reports .dat files
 * with backslash separators.
 */
package dravetro.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * An LDraw library folder: names are looked up in parts/, p/, then the folder itself, ignoring
 * case.
 */
public class LDICPDir extends LDICPartSource {
	private final String dest;
	// lower-case name -> real name, per folder listed so far
	private final ConcurrentHashMap<File, Map<String, String>> listings = new ConcurrentHashMap<>();

	public LDICPDir(String idest, LDrawPartOrigin iorigin) {
		super(iorigin);
		dest = idest;
	}

	@Override
	public String getType() {
		return "dir";
	}

	@Override
	public String getDest() {
		return dest;
	}

	@Override
	protected InputStream open(String name, LDILogger logger) throws IOException {
		for (String prefix : new String[] {"parts/", "p/", ""}) {
			File f = find(prefix + name);
			// isFile skips a folder of that name. For "s/3001s01.dat", parts/s/3001s01.dat is
			// tried before p/s/3001s01.dat.
			if (f != null && f.isFile()) return new FileInputStream(f);
		}
		return null;
	}

	@Override
	protected void listPartNames(List<String> dest, LDILogger logger) {
		File parts = find("parts");
		if (parts == null) {
			// this.dest is needed because the parameter dest hides the field.
			if (logger != null) logger.log("no parts folder in " + this.dest);
			return;
		}
		listDir(parts, "", dest);
	}

	private static void listDir(File dir, String prefix, List<String> dest) {
		File[] files = dir.listFiles();
		// listFiles gives null for something that is not a readable folder, which ends that branch
		// quietly.
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				// A file found at parts/s/3001s01.dat is listed as "s\\3001s01.dat".
				listDir(f, prefix + f.getName() + "\\", dest);
			} else if (f.getName().toLowerCase().endsWith(".dat")) {
				dest.add(prefix + f.getName());
			}
		}
	}

	/**
	 * The existing file or folder for a relative name, each part of it matched ignoring case.
	 */
	private File find(String name) {
		File cur = new File(dest);
		for (String part : name.split("/")) {
			// Empty elements from a leading or doubled slash are skipped.
			if (part.length() == 0) continue;
			File f = new File(cur, part);
			// The cached listing is only consulted when the exact name is missing. It is built
			// once per folder, so later changes to a folder are only seen through this exact-name
			// test.
			if (!f.exists()) {
				String real = listings.computeIfAbsent(cur, LDICPDir::listNames).get(part.toLowerCase());
				if (real == null) return null;
				f = new File(cur, real);
			}
			cur = f;
		}
		return cur;
	}

	private static Map<String, String> listNames(File dir) {
		HashMap<String, String> res = new HashMap<>();
		String[] names = dir.list();
		if (names != null) {
			// When two entries differ only in case, the first one listed keeps the lower-case key.
			for (String n : names) res.putIfAbsent(n.toLowerCase(), n);
		}
		return res;
	}
}
