package dravetro.util;

/**
 * string comparison when containing a group of digits except when nesting in paths
 */
public class StringNumberComparator {
	public static boolean isAsciiDigit(char c) {
		if (c >= '0' && c <= '9') { return true; }
		return false;
	}
	/**
	 * (Used for sorting files)
	 * Typically, comparing a group of digits as one number will order as expected, for example:
	 * 2c.ldr, 15.ldr, 144.ldr, 848a.ldr will sort in this ordering instead of alphabetical (ascii)
	 * exceptional values: parts in level 1+, so check:
	 * 2.dat, 3.dat, 48\1.dat, 4.dat, etc. (sub-file 48\1.dat will be higher in the sort order than 4.dat)
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static int compare(String s1, String s2) {
		int pos = 0;
		int l1 = s1.length();
		int l2 = s2.length();
		
		// check if one of them is a sub-file (check for backslash)
		boolean s1p = s1.indexOf('\\') != -1;
		boolean s2p = s2.indexOf('\\') != -1;
		// Any name with a backslash sorts after every name without one, whatever the digits.
		if (s1p && !s2p) { return 1; }
		else if (!s1p && s2p) { return -1; }
		
		// compare the leading digits; a string that ends counts as a non-digit there
		while (pos < l1 || pos < l2) {
			boolean d1 = pos < l1 && isAsciiDigit(s1.charAt(pos));
			boolean d2 = pos < l2 && isAsciiDigit(s2.charAt(pos));
			if (d1 && d2) {
				// both are digits, just continue
				pos++;
			} else {
				if (d1) { return 1; }
				if (d2) { return -1; }
				// compare simple strings
				break;
			}
		}
		// compare on ascii
		return s1.compareTo(s2);
	}

}
