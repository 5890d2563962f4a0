package dravetro.context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorkerColor;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawMetaDefinitions;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.ColorHelper;

/**
 * What every job resolves parts and colours through: the part sources in order, the colours, the
 * web cache and the default author. It is read from and written to the context file.
 */
public class LDIContext {
	public static final String DEFAULT_CONTEXT_FILE = "LDInspector.ldr";
	private static final String META = "0 " + LDrawMetaDefinitions.META_PARAMSYS + " ";

	private final ArrayList<LDICPartSource> sources = new ArrayList<>();
	// library parts by lower-case name with '/' separators
	private final ConcurrentHashMap<String, LDrawPart> partCache = new ConcurrentHashMap<>();
	private final TreeMap<Integer, LDICColor> colors = new TreeMap<>();
	private boolean internalColors = false;
	private String webCache = null;
	private String defaultAuthor = null;

	public LDIContext() {}

	/**
	 * The context file of the working directory, null when absent or unreadable.
	 */
	public static LDrawPart loadDefaultContextFile() {
		File f = new File(DEFAULT_CONTEXT_FILE);
		if (!f.isFile()) return null;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			return LDrawFiles.parseDef(DEFAULT_CONTEXT_FILE, br, LDrawPartOrigin.SELF, null);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Builds a context from the lines of a context file: sources, web cache, author, and the
	 * internal colours or the colour lines (the internal colours when it names none). Data item
	 * lines are left to the window.
	 */
	public static LDIContext load(LDrawPart wsp, LDILogger logger) {
		if (wsp == null) return null;
		LDIContext ctx = new LDIContext();
		ArrayList<LDICColor> cols = new ArrayList<>();
		// Two flags in an array so the anonymous worker can set them; a captured local must stay
		// effectively final.
		boolean[] intColors = {false, false}; // line seen, its value
		LDIWorkerColor w = new LDIWorkerColor(logger) {
			@Override
			public void handleWorkedColor(LDICColor c) {
				// Underscores become spaces here, and save turns spaces back into underscores, so
				// a name survives a save and load.
				cols.add(new LDICColor(c.id, c.rgbaFace, c.rgbaEdge, c.prop, c.name.replace('_', ' '), c.hints));
			}

			@Override
			public void handleParMeta(LDrawLineParMeta meta) {
				if (!LDrawMetaDefinitions.META_PARAMSYS.equals(meta.system)) return;
				String type = meta.options.get(LDrawMetaDefinitions.MPKEY_TYPE);
				String dest = decode(meta.options.get(LDrawMetaDefinitions.MPKEY_DEST));
				String data = decode(meta.options.get(LDrawMetaDefinitions.MPKEY_DATA));
				switch (meta.type) {
					case LDrawMetaDefinitions.MPAR_PARTSOURCE:
						String os = meta.options.get(LDrawMetaDefinitions.MPKEY_ORIGIN);
						// A part source line without an origin option counts as OFFICIAL.
						LDrawPartOrigin origin = os == null ? LDrawPartOrigin.OFFICIAL : LDrawPartOrigin.getByShortName(os);
						if ("dir".equals(type)) {
							ctx.addSource(new LDICPDir(dest, origin));
						} else if ("zip".equals(type)) {
							ctx.addSource(new LDICPZip(dest, origin));
						} else if ("test".equals(type)) {
							ctx.addSource(new LDICPTest(origin));
						} else if (logger != null) {
							logger.log("unknown part source type in line " + meta.lineNr + ": " + type);
						}
						break;
					case LDrawMetaDefinitions.MPAR_WEBCACHE:
						ctx.setWebCache(dest);
						break;
					case LDrawMetaDefinitions.MPAR_DEFAUTHOR:
						ctx.setDefaultAuthor(data);
						break;
					case LDrawMetaDefinitions.MPAR_INTCOLORS:
						intColors[0] = true;
						intColors[1] = "true".equals(data);
						break;
				}
			}
		};
		w.work(wsp, true);
		// Internal colours when the line says true, or when there is neither that line nor a
		// colour line. A false line with no colour lines leaves the colour table empty.
		if (intColors[1] || (!intColors[0] && cols.isEmpty())) {
			ctx.activateInternalColors();
		} else {
			ctx.addReplaceAllColors(cols);
		}
		return ctx;
	}

	private static String decode(String value) {
		return value == null ? null : LDrawMetaDefinitions.decodeParValue(value);
	}

	/**
	 * Writes the context's own lines of the context file, each ended by "\r\n".
	 */
	public void save(PrintWriter pw) {
		for (LDICPartSource s : sources) {
			line(pw, META + LDrawMetaDefinitions.MPAR_PARTSOURCE + " [type=" + s.getType() + "] [dest="
				+ LDrawMetaDefinitions.encodeParValue(s.getDest()) + "] [origin=" + s.origin + "]");
		}
		if (webCache != null) {
			line(pw, META + LDrawMetaDefinitions.MPAR_WEBCACHE + " [dest=" + LDrawMetaDefinitions.encodeParValue(webCache) + "]");
		}
		if (defaultAuthor != null) {
			line(pw, META + LDrawMetaDefinitions.MPAR_DEFAUTHOR + " [data=" + LDrawMetaDefinitions.encodeParValue(defaultAuthor) + "]");
		}
		// An empty table is saved with data=false, so loading it keeps the table empty instead of
		// falling back to the internal colours.
		if (internalColors || colors.isEmpty()) {
			line(pw, META + LDrawMetaDefinitions.MPAR_INTCOLORS + " [data=" + internalColors + "]");
			// With internal colours only the flag is saved; loading it takes the predefined
			// colours again.
			if (internalColors) return;
		}
		for (LDICColor c : colors.values()) {
			if (!c.hints.isEmpty()) {
				// Each part of the hint string between " // " becomes its own comment line,
				// written before its colour line.
				for (String part : LDICColorHint.hintsToString(c.hints).split(" // ")) {
					line(pw, "0 // " + part);
				}
			}
			StringBuilder sb = new StringBuilder("0 !COLOUR ");
			sb.append(c.name.replace(' ', '_')).append(" CODE ").append(c.id);
			// Colours are packed 0xRRGGBBAA; the unsigned shift drops the alpha byte without sign
			// extension, e.g. 0xC91A09FF gives #C91A09.
			sb.append(String.format(" VALUE #%06X EDGE #%06X", c.rgbaFace >>> 8, c.rgbaEdge >>> 8));
			// Alpha is written only when not fully opaque, e.g. 0xC91A0980 adds ALPHA 128.
			if ((c.rgbaFace & 0xff) != 0xff) sb.append(" ALPHA ").append(c.rgbaFace & 0xff);
			if (c.prop != LDICColorProp.SOLID) sb.append(' ').append(c.prop.name());
			line(pw, sb.toString());
		}
	}

	private static void line(PrintWriter pw, String s) {
		// Ends each line with print and an explicit "\r\n" rather than println, so the file gets
		// the same line ends on every platform.
		pw.print(s);
		pw.print("\r\n");
	}

	/**
	 * Resolves a reference: the subfiles of the owner's model (the main part and its subParts,
	 * by givenFilename), then the sources in order. Names ignore case and treat '\' as '/'.
	 * Library parts are cached. Null when not found.
	 */
	public LDrawPart getPart(LDrawPart owner, String name, LDILogger logger) {
		if (name == null) return null;
		if (owner != null) {
			// Climbs to the top owner; a part that is its own owner ends the climb.
			LDrawPart main = owner;
			while (main.owner != null && main.owner != main) main = main.owner;
			// The model's subfiles are matched before the cache and never cached, so they hide
			// library parts of the same name.
			if (name.equalsIgnoreCase(main.givenFilename)) return main;
			if (main.subParts != null) {
				for (LDrawPart sp : main.subParts) {
					if (name.equalsIgnoreCase(sp.givenFilename)) return sp;
				}
			}
		}
		// Cache key example: "Parts\3001.DAT" becomes "parts/3001.dat".
		String key = name.replace('\\', '/').toLowerCase();
		LDrawPart res = partCache.get(key);
		if (res != null) return res;
		for (LDICPartSource s : sources) {
			// Sources get the name as given, not the normalised key.
			res = s.loadPart(name, false, logger);
			if (res != null) {
				// When two threads load the same part at once, both get the object stored first,
				// so a part stays one object per key.
				LDrawPart old = partCache.putIfAbsent(key, res);
				return old != null ? old : res;
			}
		}
		return null;
	}

	/**
	 * Follows "~Moved to X" descriptions to the part that replaces it; the same part when it is
	 * not moved or the target cannot be found.
	 */
	public LDrawPart getMoveCleanedPart(LDrawPart part) {
		// a bounded number of steps, so moves in a circle end
		for (int i = 0; i < 10 && part != null; i++) {
			String desc = part.description;
			if (desc == null || !desc.toLowerCase().startsWith("~moved to ")) break;
			// 10 is the length of "~moved to "; "~Moved to 3001" gives "3001.dat".
			String target = desc.substring(10).trim();
			if (!target.toLowerCase().endsWith(".dat")) target += ".dat";
			// Without an owner only the sources are searched, not a model's subfiles.
			LDrawPart next = getPart(null, target, null);
			if (next == null) break;
			part = next;
		}
		return part;
	}

	/**
	 * Header-only parts of every part of every source (a name found in an earlier source hides
	 * later ones); not cached.
	 */
	public List<LDrawPart> getAllPartHeaders(LDILogger logger) {
		ArrayList<LDrawPart> res = new ArrayList<>();
		HashSet<String> seen = new HashSet<>();
		for (LDICPartSource s : sources) {
			ArrayList<String> names = new ArrayList<>();
			s.listPartNames(names, logger);
			for (String n : names) {
				// Names compare in lower case, so a later source's name differing only in case is
				// skipped.
				if (!seen.add(n.toLowerCase())) continue;
				// Header-only parts stay out of the cache, so they never stand in for fully loaded
				// parts.
				LDrawPart p = s.loadPart(n, true, logger);
				if (p != null) res.add(p);
			}
		}
		return res;
	}

	/** the colours sorted by id */
	public List<LDICColor> getColors() {
		// A copy: changing it does not change the context's colours.
		return new ArrayList<>(colors.values());
	}

	/** the colour of the id, a direct colour 0x2RRGGBB named by its hex value; null when unknown */
	public LDICColor getColorById(int id) {
		// A top byte of 0x02 marks a direct colour, e.g. 0x2FF0000 is named "0x2FF0000".
		if ((id & 0xff000000) == 0x02000000)
			return new LDICColor(id, getRgba(id, false), getRgba(id, true), LDICColorProp.SOLID, String.format("0x%07X", id));
		return colors.get(id);
	}

	/** the colour whose first hint of the source has the id, null when none */
	public LDICColor getColorByFirstHintId(int hintId, LDICColorHintSource src) {
		for (LDICColor c : colors.values()) {
			LDICColorHint h = c.getFirstHint(src);
			if (h != null && h.id == hintId) return c;
		}
		return null;
	}

	/** the id of the colour's first hint of the source, -1 when none */
	public int getColorFirstHintIdByLDrawId(int id, LDICColorHintSource src) {
		LDICColor c = colors.get(id);
		LDICColorHint h = c == null ? null : c.getFirstHint(src);
		return h == null ? -1 : h.id;
	}

	/**
	 * The face colour (0xRRGGBBAA) of colId; 16 gives the face and 24 the edge of the parent
	 * colour pcol. Direct colours 0x2RRGGBB are opaque; unknown ids give grey.
	 */
	public int getRgbaColorByIds(int colId, int pcol) {
		if (colId == 16) return getRgba(pcol, false);
		if (colId == 24) return getRgba(pcol, true);
		return getRgba(colId, false);
	}

	private int getRgba(int id, boolean edge) {
		if ((id & 0xff000000) == 0x02000000) {
			// 0x2FF0000 gives the opaque face 0xFF0000FF; its edge is derived from that face.
			int face = ((id & 0xffffff) << 8) | 0xff;
			return edge ? ColorHelper.calcEdgeForFace(face) : face;
		}
		LDICColor c = colors.get(id);
		if (c == null) return edge ? 0x333333ff : 0x7f7f7fff;
		return edge ? c.rgbaEdge : c.rgbaFace;
	}

	/** adds the colours, replacing those with the same id; the internal list is no longer active */
	public void addReplaceAllColors(Collection<? extends LDICColor> cols) {
		// Colours not in cols are kept.
		for (LDICColor c : cols) colors.put(c.id, c);
		internalColors = false;
	}

	/** the colours become a copy of the predefined ones */
	public void activateInternalColors() {
		// Cleared first, so colours added earlier are dropped.
		colors.clear();
		for (LDICColor c : LDICColor.getPredefinedColors()) colors.put(c.id, c);
		internalColors = true;
	}

	public boolean getInternalColorsState() {
		return internalColors;
	}

	public List<LDICPartSource> getSources() {
		// The live list; add sources through addSource, which also empties the part cache.
		return sources;
	}

	public void addSource(LDICPartSource s) {
		sources.add(s);
		// Cached parts were resolved against the old source list, so they are all dropped.
		partCache.clear();
	}

	/** path prefix of cached web resources, null when off */
	public String getWebCache() {
		return webCache;
	}

	public void setWebCache(String s) {
		webCache = s;
	}

	public String getDefaultAuthor() {
		return defaultAuthor;
	}

	public void setDefaultAuthor(String s) {
		defaultAuthor = s;
	}

	/**
	 * The cached resource, null when not cached or the cache is off.
	 */
	public InputStream loadCachedResource(String key) throws IOException {
		if (webCache == null) return null;
		// The key is appended to the prefix directly, so a folder prefix needs its trailing
		// separator.
		File f = new File(webCache + key);
		return f.isFile() ? new FileInputStream(f) : null;
	}

	/**
	 * The cached resource, else downloaded from url and stored in the cache. A failed download
	 * stores nothing and throws.
	 */
	public InputStream loadCachedWebResource(String key, String url, LDILogger logger) throws IOException {
		InputStream cached = loadCachedResource(key);
		if (cached != null) return cached;
		try {
			URLConnection con = URI.create(url).toURL().openConnection();
			// Without timeouts a stalled server could block the caller indefinitely.
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			return store(key, con.getInputStream());
		} catch (IOException | IllegalArgumentException e) {
			if (logger != null) logger.log("could not download " + url + ": " + e.getMessage());
			// An IllegalArgumentException from a malformed url is wrapped, so callers handle only
			// IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	// reads is into the cache (a temporary file moved in place when complete) or into memory
	private InputStream store(String key, InputStream in) throws IOException {
		// Closes the download stream on every path.
		try (InputStream is = in) {
			// Without a cache the whole answer is read into memory, so the connection is closed
			// before returning.
			if (webCache == null) return new ByteArrayInputStream(is.readAllBytes());
			Path dest = Path.of(webCache + key).toAbsolutePath();
			Files.createDirectories(dest.getParent());
			// The temporary file sits in the destination folder, so the move stays on one file
			// system and a broken download never leaves a partial file at dest.
			Path tmp = Files.createTempFile(dest.getParent(), "dl", ".tmp");
			try {
				Files.copy(is, tmp, StandardCopyOption.REPLACE_EXISTING);
				Files.move(tmp, dest, StandardCopyOption.REPLACE_EXISTING);
			} finally {
				// After a successful move there is nothing left to delete; after a failure this
				// removes the partial download.
				Files.deleteIfExists(tmp);
			}
			return new FileInputStream(dest.toFile());
		}
	}
}
