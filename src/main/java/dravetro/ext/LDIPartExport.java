package dravetro.ext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorkerRefWalk;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;

/**
 * Exports a part with every file it needs into one zip.
 */
public class LDIPartExport {

	/**
	 * Writes the part (with its MPD subfiles) under its own file name, then every part it uses,
	 * transitively, once each, under the name it is referenced by, lower-cased and with '/' (e.g.
	 * 3001.dat, s/3001s01.dat, 48/1-4cyli.dat): the zip is laid out like one search folder, in which
	 * every reference resolves. References are followed as LDIVTUsedFiles follows them (part lines,
	 * meta and texmap references), through ctx.getPart; unresolvable ones are logged and left out.
	 * Each entry is written with LDrawFiles.writePart, as UTF-8.
	 */
	public static void exportToZipTransitively(LDrawPart part, File f, LDIContext ctx, LDILogger logger) throws IOException {
		// Keys are the zip entry names in the order found, the main part first; a second part
		// under a name already taken gets no entry.
		Map<String, LDrawPart> entries = new LinkedHashMap<>();
		// parts held by an entry (subfiles included), and parts whose references were followed
		Set<LDrawPart> written = Collections.newSetFromMap(new IdentityHashMap<>());
		// Parts are kept by identity, so two equal-looking parts stay apart.
		Set<LDrawPart> walked = Collections.newSetFromMap(new IdentityHashMap<>());
		String mainName = part.loadedFromFilename != null ? part.loadedFromFilename : part.givenFilename;
		// Without any file name the main part is stored as part.ldr.
		entries.put(mainName != null ? mainName : "part.ldr", part);

		Set<String> missing = new HashSet<>();
		var w = new LDIWorkerRefWalk() {
			/**
			 * Follows the references of p and of its subfiles, each part once.
			 */
			void take(LDrawPart p) {
				// Subfiles are written inside their parent's entry. Marking them before the walked
				// check means a reference to one never gives it an entry of its own.
				if (p.subParts != null)
					written.addAll(p.subParts);
				if (!walked.add(p))
					return;
				work(p, false);
				if (p.subParts != null)
					for (LDrawPart sp : p.subParts)
						take(sp);
			}

			@Override
			public LDrawPart usePart(String partName) {
				LDrawPart res = ctx.getPart(getCurrentPart().owner, partName, logger);
				if (res == null) {
					// Names are kept lower-cased, so each missing name is logged once whatever its
					// case.
					if (missing.add(partName.toLowerCase()) && logger != null)
						logger.log("could not find named part " + partName + ", not exported");
					return null;
				}
				// A part that already has an entry, or is a subfile, gets no second one, even when
				// referenced by another name.
				if (written.add(res)) {
					// For example "S\3001s01.dat " becomes "s/3001s01.dat".
					String name = partName.trim().replace('\\', '/').toLowerCase();
					if (entries.putIfAbsent(name, res) != null && logger != null)
						logger.log("another file is already exported as " + name + ", " + partName + " is left out");
				}
				// Followed even when already written; the walked set stops a second walk.
				take(res);
				// already walked by take, so the walk does not descend again
				return null;
			}
		};
		// Marked first, so a reference back to the main part adds no entry.
		written.add(part);
		w.take(part);

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
			// The writer is never closed itself, so the zip stays open between entries; closing
			// the zip ends the file.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(zos, StandardCharsets.UTF_8));
			for (Map.Entry<String, LDrawPart> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				LDrawFiles.writePart(e.getValue(), pw);
				// The writer buffers, so without this flush the text would land in the next entry
				// or be lost.
				pw.flush();
				// PrintWriter hides I/O errors; this turns them into an IOException.
				if (pw.checkError())
					throw new IOException("could not write " + e.getKey() + " to " + f);
				zos.closeEntry();
			}
		}
		if (logger != null)
			logger.log("exported " + entries.size() + " files to " + f);
	}
}
