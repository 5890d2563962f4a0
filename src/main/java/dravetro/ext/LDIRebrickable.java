package dravetro.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDICColorHint;

public class LDIRebrickable {
	// SKELETON
	public static List<List<LDICColorHint>> loadColorMappingFromWeb() throws IOException { return new ArrayList<>(); }
	public static List<String> getImagePartURLs(String plainName, int rbColId) throws IOException { return new ArrayList<>(); }
}
