package dravetro.tools;

import dravetro.LDInspector;
import dravetro.base.LDILogger;
import dravetro.check.LDICAll;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.data.LDIDFile;
import dravetro.ldraw.LDrawPart;

/**
 * Tool to check a number of files
 */
public class LDITFileChecker implements LDILogger { 
	private LDIContext ctx;

	/**
	 * Check files in command line
	 * @param filenames
	 */
	public static void checkFiles(String[] filenames) {
		// With no arguments, the version and a usage hint are printed and no context is loaded.
		if (filenames == null || filenames.length == 0) {
			System.out.println("LDITFileChecker/LDInspector version: " + LDInspector.version);
			System.out.println("LDITFileChecker: please specify file(s) to check");
			return;
		}
		LDITFileChecker me = new LDITFileChecker();
		me.doCheckFiles(filenames);
	}
	
	// -- LDILogger implementation -- 
	
	@Override
	public void log(String text) {
		System.out.println(text);
	}
	
	// file check
	private void doCheckFiles(String[] filenames) {
		// if present, load workspace context file(s)
		LDrawPart wsp = LDIContext.loadDefaultContextFile();
		// load context
		ctx = null;
		if (wsp != null) {
			// A workspace context file is used when one exists. If loading it returns null, the
			// code falls through to the default context below.
			ctx = LDIContext.load(wsp, null);
		}
		if (ctx == null) {
			// A bare context gets the predefined colors so color checks still have something to
			// compare against.
			ctx = new LDIContext();
			// provide "best guess" colors
			ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		}
		// load and check files
		for (String f : filenames) {
			LDIDFile data = new LDIDFile(f, this);
			LDrawPart part = data.getPart(ctx);
			// A file that gives no part is skipped, and checking continues with the next one.
			if (part != null) {
				LDICAll c = new LDICAll(ctx, part);
				System.out.println(c.getShortResult());
				System.out.println(c.getLongResult());
			}
		}
	}
}
