package dravetro.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A LDraw file on disk. It is read on first use and kept until refresh; its part list is the
 * inventory of the model.
 */
public class LDIDFile implements LDIData {
	/**
	 * the path as given
	 */
	public final String filename;
	private final LDILogger logger;
	/**
	 * Null until the file is read, and again after refresh or a failed read; guarded by this
	 * object's lock.
	 */
	private LDrawPart part;

	public LDIDFile(String ifilename, LDILogger ilogger) {
		filename = ifilename;
		logger = ilogger;
	}

	/**
	 * @return one item per MPD subfile, empty when the file has none or cannot be read
	 */
	public List<? extends LDIData> getSubElements(LDIContext ctx) {
		ArrayList<SubFile> res = new ArrayList<>();
		LDrawPart p = getPart(ctx);
		if (p != null && p.subParts != null) {
			for (LDrawPart sp : p.subParts) {
				// New items on every call; since items compare by identity, items from different
				// calls are different map keys.
				res.add(new SubFile(sp, logger));
			}
		}
		return res;
	}

	/**
	 * The name of the file without its folder
	 */
	@Override
	public String getName() {
		return new File(filename).getName();
	}

	@Override
	public void setName(String n) {
	}

	@Override
	public boolean isRenameable() {
		return false;
	}

	@Override
	public int getColId() {
		return -1;
	}

	@Override
	public void setColId(int c) {
	}

	@Override
	public int getAmount() {
		return 1;
	}

	@Override
	public void setAmount(int a) {
	}

	@Override
	public boolean isAdjustable() {
		return false;
	}

	/**
	 * Reads the file on first use; views call this from background tasks too. A file that cannot
	 * be read is logged and gives null, and is tried again on the next call.
	 */
	@Override
	public synchronized LDrawPart getPart(LDIContext ctx) {
		if (part == null) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8))) {
				part = LDrawFiles.parseDef(filename, br, LDrawPartOrigin.SELF, logger);
			} catch (IOException e) {
				if (logger != null)
					logger.log("could not read " + filename + ": " + e.getMessage());
			}
		}
		return part;
	}

	/**
	 * @return the fixed inventory of the model, or null when the file cannot be read
	 */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		LDrawPart p = getPart(ctx);
		// A new inventory on every call, named after the file name without its folder.
		return p == null ? null : inventory(getName(), p, ctx, logger);
	}

	@Override
	public String getDescription(LDIContext ctx) {
		LDrawPart p = getPart(ctx);
		return p == null ? null : p.description;
	}

	@Override
	public boolean isRenderable(LDIContext ctx) {
		return true;
	}

	/**
	 * Forgets the part, so the next use reads the file again
	 */
	@Override
	public synchronized void refresh() {
		part = null;
	}

	/**
	 * Counts every part the model places that is not one of its own subfiles, by name and colour
	 * (16 taking the colour of the reference above, as LDrawLinePartRef does). References to the
	 * model's subfiles are followed; library parts and references that do not resolve are lots.
	 */
	static LDIDPartList inventory(String name, LDrawPart part, LDIContext ctx, LDILogger logger) {
		LDIDPartList pl = new LDIDPartList(name, true);
		new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				// Passing the reference's owner lets references to the model's own subfiles
				// resolve.
				LDrawPart res = ctx.getPart(ref.owner, partName, logger);
				// Subfiles are returned so the worker descends into them; their contents are
				// counted, not the subfile itself.
				if (res != null && res.origin == LDrawPartOrigin.SELF) return res;
				// Each reference counts 1 and adds to an existing lot. A part in 16 under a
				// reference in colour 4 is counted in 4.
				pl.addPart(partName, colId == 16 ? pcol : colId, 1, res == null ? LDrawPartOrigin.MISSING : res.origin, false);
				// Null stops the walk here, so a library part's own references are not counted.
				return null;
			}
		}.work(part, false);
		return pl;
	}

	/**
	 * One MPD subfile of a file
	 */
	public static class SubFile implements LDIData {
		private final LDrawPart part;
		private final LDILogger logger;

		SubFile(LDrawPart ipart, LDILogger ilogger) {
			part = ipart;
			logger = ilogger;
		}

		@Override
		public String getName() {
			// The name the subfile is given inside the model.
			return part.givenFilename;
		}

		@Override
		public void setName(String n) {
		}

		@Override
		public boolean isRenameable() {
			return false;
		}

		@Override
		public int getColId() {
			return -1;
		}

		@Override
		public void setColId(int c) {
		}

		@Override
		public int getAmount() {
			return 1;
		}

		@Override
		public void setAmount(int a) {
		}

		@Override
		public boolean isAdjustable() {
			return false;
		}

		@Override
		public LDrawPart getPart(LDIContext ctx) {
			return part;
		}

		/**
		 * @return the fixed inventory of this subfile
		 */
		@Override
		public LDIDPartList getPartList(LDIContext ctx) {
			return inventory(part.givenFilename, part, ctx, logger);
		}

		@Override
		public String getDescription(LDIContext ctx) {
			return part.description;
		}

		@Override
		public boolean isRenderable(LDIContext ctx) {
			return true;
		}

		/**
		 * Nothing to do: the file item reads the file again, and its subfile items are made anew
		 */
		@Override
		public void refresh() {
		}
	}
}
