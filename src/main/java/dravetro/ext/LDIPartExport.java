package dravetro.ext;

import java.io.File;
import java.io.IOException;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDIPartExport {
	// SKELETON
	public static void exportToZipTransitively(LDrawPart part, File f, LDIContext ctx, LDILogger logger) throws IOException {}
}
