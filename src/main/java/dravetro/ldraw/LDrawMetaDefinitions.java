package dravetro.ldraw;

/**
 * LDraw file META-tags
 */
public class LDrawMetaDefinitions {
	// DRAVETRO metadata
	public static final String META_PARAMSYS = "!DRAVETRO";
	// !DRAVETRO PART_SOURCE - master model of the part (usually its top-level sticker file)
	public static final String MPAR_PARTSOURCE = "PART_SOURCE";
	// !DRAVETRO WEB_CACHE - cache information for one file downloaded from the web
	public static final String MPAR_WEBCACHE = "WEB_CACHE";
	// !DRAVETRO DEF_AUTHOR - default author for simple parts
	public static final String MPAR_DEFAUTHOR = "DEF_AUTHOR";
	// !DRAVETRO DATA_ITEM - embedded data item with start
	public static final String MPAR_DATAITEM = "DATA_ITEM";
	// !DRAVETRO DATA_LIST embedded data item line
	public static final String MPAR_DATALIST = "DATA_LIST";
	// !DRAVETRO INT_COLORS definition of internal colors
	public static final String MPAR_INTCOLORS = "INT_COLORS";
	// DRAVETRO parameter keys
	public static final String MPKEY_TYPE = "type";
	public static final String MPKEY_DEST = "dest";
	public static final String MPKEY_ORIGIN = "origin";
	public static final String MPKEY_COLID = "colId";
	public static final String MPKEY_AMOUNT = "amount";
	public static final String MPKEY_SOURCE = "source";
	public static final String MPKEY_DATA = "data";
	
	// META sources that are interpreted as part references
	public static final String[][] META_PARTREF = {
		{META_PARAMSYS, MPAR_DATALIST, MPKEY_SOURCE},
		{"!LDCAD", "GENERATED", "master"},
		{"!LDCAD", "PATH_CAP", "part"},
		{"!LDCAD", "PATH_SKIN", "donPart"},
		{"!LDCAD", "PATH_LENGTH", "partName"},
		{"!LDCAD", "SPRING_CAP", "part"},
		{"!LDCAD", "SNAP_INCL", "ref"},
	};

	/**
	 * Only the first system/type match in META_PARTREF is used, and its option key picks the
	 * value. If that key is absent, the options lookup decides the result.
	 */
	public static String getFirstPartRefInMeta(LDrawLineParMeta meta) {
		// Rows are searched in table order, so when two rows share a system and type, the earlier
		// row wins.
		for (String[] chk : META_PARTREF) {
			if (chk[0].equals(meta.system) && chk[1].equals(meta.type)) {
				return meta.options.get(chk[2]);
			}
		}
		// Null means this meta line is not one of the listed part-reference kinds.
		return null;
	}

	/**
	 * Option values cannot hold brackets, so '%', '[' and ']' are written as %25, %5B and %5D.
	 */
	public static String encodeParValue(String value) {
		return value.replace("%", "%25").replace("[", "%5B").replace("]", "%5D");
	}

	public static String decodeParValue(String value) {
		return value.replace("%5B", "[").replace("%5D", "]").replace("%25", "%");
	}
}
