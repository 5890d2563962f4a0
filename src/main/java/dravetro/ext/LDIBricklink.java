package dravetro.ext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDICColorHint;

public class LDIBricklink {
	// SKELETON
	public static List<LDICColorHint> loadColorMappingFromWeb() throws IOException { return new ArrayList<>(); }
}
