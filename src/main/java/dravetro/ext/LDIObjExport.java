package dravetro.ext;

import java.io.PrintWriter;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDIObjExport {
	// SKELETON
	public static void writeObject(LDrawPart part, PrintWriter pw, boolean complete, LDIContext ctx, LDILogger logger) {}
	public static void writeMaterial(LDrawPart part, PrintWriter pw, LDIContext ctx, LDILogger logger) {}
}
