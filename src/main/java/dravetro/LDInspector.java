/*
 * Loads the version from /ldiver.txt, or "development" if that fails, then checks the argument
 * files, or starts the GUI when there are no arguments or the first is --gui.
 */
package dravetro;

import dravetro.tools.LDITFileChecker;
import dravetro.util.TextFileHelper;

public class LDInspector {
	public static String version;
	
	public static void main(String[] args) {
		version = TextFileHelper.loadFirstLine("/ldiver.txt");
		if (version == null) {
			version = "development";
		}
		
		if (args != null && args.length != 0 && !args[0].equals("--gui")) {
			LDITFileChecker.checkFiles(args);
		} else {
			LDIGuiStarter.startGui();
		}
	}
}
