package dravetro.context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPart;

public class LDIContext {
	// SKELETON
	public static final String DEFAULT_CONTEXT_FILE = "LDInspector.ldr";
	/** writes the context's lines (sources, web cache, author, colours) */
	public void save(java.io.PrintWriter pw) {}
	public LDIContext() {}
	public static LDrawPart loadDefaultContextFile() { return null; }
	public static LDIContext load(LDrawPart wsp, LDILogger logger) { return null; }
	public LDrawPart getPart(LDrawPart owner, String name, LDILogger logger) { return null; }
	public LDrawPart getMoveCleanedPart(LDrawPart part) { return part; }
	public List<LDrawPart> getAllPartHeaders(LDILogger logger) { return new ArrayList<>(); }
	public List<LDICColor> getColors() { return new ArrayList<>(); }
	public LDICColor getColorById(int id) { return null; }
	public LDICColor getColorByFirstHintId(int hintId, LDICColorHintSource src) { return null; }
	public int getColorFirstHintIdByLDrawId(int id, LDICColorHintSource src) { return -1; }
	public int getRgbaColorByIds(int colId, int pcol) { return 0; }
	public void addReplaceAllColors(Collection<? extends LDICColor> cols) {}
	public void activateInternalColors() {}
	public boolean getInternalColorsState() { return false; }
	public List<LDICPartSource> getSources() { return new ArrayList<>(); }
	public void addSource(LDICPartSource s) {}
	public String getWebCache() { return null; }
	public void setWebCache(String s) {}
	public String getDefaultAuthor() { return null; }
	public void setDefaultAuthor(String s) {}
	public InputStream loadCachedResource(String key) throws java.io.IOException { return null; }
	public InputStream loadCachedWebResource(String key, String url, LDILogger logger) throws java.io.IOException { return null; }
}
