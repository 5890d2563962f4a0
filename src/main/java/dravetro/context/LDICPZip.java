/*
 * Serves parts from a zipped library. The first call of getEntries opens the zip and indexes its
 * file entries by lower-case path, with backslashes turned into slashes and a leading "ldraw/"
 * dropped, so both zip layouts share one lookup. open tries parts/, p/ and the root in that order,
 * as the folder source does. listPartNames reports the entries under parts/ as backslash names.
 */
package dravetro.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A zipped LDraw library: like LDICPDir inside the zip, whose entries may start with "ldraw/"
 * (complete.zip) or not (ldrawunf.zip).
 */
public class LDICPZip extends LDICPartSource {
	private final String dest;
	private ZipFile zip;
	// lower-case name without "ldraw/" -> entry; opened on first use
	private HashMap<String, ZipEntry> entries;

	public LDICPZip(String idest, LDrawPartOrigin iorigin) {
		super(iorigin);
		dest = idest;
	}

	@Override
	public String getType() {
		return "zip";
	}

	@Override
	public String getDest() {
		return dest;
	}

	/**
	 * Synchronized so that concurrent first calls build the index once. If opening fails, entries
	 * stays an empty, non-null map, so the failure is logged only once and later lookups find
	 * nothing.
	 */
	private synchronized HashMap<String, ZipEntry> getEntries(LDILogger logger) {
		if (entries == null) {
			entries = new HashMap<>();
			try {
				// The zip stays open so open can read entry streams from it later.
				zip = new ZipFile(dest);
				Enumeration<? extends ZipEntry> en = zip.entries();
				while (en.hasMoreElements()) {
					ZipEntry e = en.nextElement();
					if (e.isDirectory()) continue;
					String name = e.getName().replace('\\', '/').toLowerCase();
					// Six is the length of "ldraw/", so "ldraw/parts/3001.dat" becomes
					// "parts/3001.dat".
					if (name.startsWith("ldraw/")) name = name.substring(6);
					entries.put(name, e);
				}
			} catch (IOException e) {
				if (logger != null) logger.log("could not open zip part source " + dest + ": " + e.getMessage());
			}
		}
		return entries;
	}

	@Override
	protected InputStream open(String name, LDILogger logger) throws IOException {
		HashMap<String, ZipEntry> map = getEntries(logger);
		name = name.toLowerCase();
		for (String prefix : new String[] {"parts/", "p/", ""}) {
			ZipEntry e = map.get(prefix + name);
			// zip is set whenever the map holds an entry; after a failed open the map is empty,
			// and this line is never reached.
			if (e != null) return zip.getInputStream(e);
		}
		return null;
	}

	@Override
	protected void listPartNames(List<String> dest, LDILogger logger) {
		for (ZipEntry e : getEntries(logger).values()) {
			String name = e.getName().replace('\\', '/');
			if (name.toLowerCase().startsWith("ldraw/")) name = name.substring(6);
			// The path is tested in lower case but keeps its own case: "ldraw/parts/s/3001s01.dat"
			// is listed as "s\\3001s01.dat".
			if (name.toLowerCase().startsWith("parts/") && name.toLowerCase().endsWith(".dat")) {
				dest.add(name.substring(6).replace('/', '\\'));
			}
		}
	}
}
