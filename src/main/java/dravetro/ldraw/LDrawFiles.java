/*
 * Converts between LDraw-style text and LDrawPart trees. parseDef reads the text line by line,
 * trims each line and sorts it by its first character and a chain of regex patterns. Each line
 * becomes an LDrawLine subclass, stored in the headers or actions list of the part currently being
 * filled. The first "0 FILE" line names the main part, and each later one opens a sub-part
 * attached to the main part. writePart walks the same tree back out using each line's stored
 * source text, and the private get* helpers turn regex groups into values, wrapping parse failures
 * in LDrawConvertException.
 */
package dravetro.ldraw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.base.LDILogger;

public class LDrawFiles {
	
	/**
	 * Writes the stored trimmed source text, not the parsed fields, with CRLF endings. Each part
	 * writes its headers, then its actions, then its sub-parts recursively. A null part writes
	 * nothing.
	 */
	public static void writePart(LDrawPart p, PrintWriter pw) throws IOException {
		if(p==null) return;
		for(LDrawLine l:p.headers) {
			pw.print(l.source);
			pw.print("\r\n");
		}
		for(LDrawLine l:p.actions){
			pw.print(l.source);
			pw.print("\r\n");
		}
		if(p.subParts!=null) {
			for(LDrawPart sb:p.subParts) {
				writePart(sb, pw);
			}
		}
	}
	
	/**
	 * Full parse: same as the five-argument form with onlyMainHeader false.
	 */
	public static LDrawPart parseDef(String filename, BufferedReader br, LDrawPartOrigin origin, LDILogger logger) throws IOException {
		return parseDef(filename, br, origin, logger, false);
	}
	
	/**
	 * Every created line is owned by main, even lines that belong to sub-parts, while me is the
	 * part receiving lines. The header flag stays true until the first line that is not
	 * header-like, and it is set again by each later FILE line. Lines that fail to match or
	 * convert are logged and not stored, so writePart leaves them out.
	 */
	public static LDrawPart parseDef(String filename, BufferedReader br, LDrawPartOrigin origin, LDILogger logger, boolean onlyMainHeader) throws IOException {
		LDrawPart me = new LDrawPart();
		me.owner = me;
		boolean first = true;
		LDrawPart main = me;
		// Keeps only the last path segment after backslashes become slashes, e.g. "parts\s\x.dat"
		// becomes "x.dat".
		filename = filename.replace('\\', '/');
		int lastSlash = filename.lastIndexOf('/');
		if(lastSlash>=0) filename = filename.substring(lastSlash+1);
		me.loadedFromFilename = filename;
		main.origin = origin;
		String line;
		int lineNr = 0;
		boolean header = true;
		while( (line=br.readLine())!=null) {
			// Runs before the next line is handled, so the line that cleared header has already
			// been stored and the following one is read and dropped.
			if(!header && onlyMainHeader) {
				break; // assume that we got what we wanted (maybe not...)
			}
			// Counts from 1, includes blank lines, and is not reset when a new FILE part starts.
			lineNr++;
			line = line.trim();
			// Blank lines and a bare "0" are kept as plain text so they are written back, and they
			// never change header mode.
			if(line.length()==0||line.equals("0")) {
				LDrawLineOther action = new LDrawLineOther(main, lineNr, line);
				if(header) me.headers.add(action); else me.actions.add(action);
				continue;
			}
			try {
				switch(line.charAt(0)) {
					case '0':
					// Group 1 is the rest of the line after "0 FILE ". A second or later match
					// starts a new part with origin SELF and puts the parser back in header mode.
					Matcher matcher = filePattern.matcher(line);
					if(matcher.matches()) {
						if(first) {
							first = false;
						} else {
							me = new LDrawPart();
							me.owner = main;
							me.origin = LDrawPartOrigin.SELF;
							if(main.subParts==null) main.subParts = new ArrayList<LDrawPart>();
							main.subParts.add(me);
							header = true;
						}
						me.givenFilename = getLDrawString(matcher, 1);
						me.headers.add(new LDrawLineFile(main, lineNr, line, me.givenFilename));
						continue;
					}
					// Only a BFC line whose command is CW or CCW stays in the headers, and only CW
					// sets isCw. Any other BFC command ends header mode and becomes an action.
					matcher = bfcPattern.matcher(line);
					if(matcher.matches()) {
						LDrawLineBfcCmd action = new LDrawLineBfcCmd(main, lineNr, line, getLDrawTrimmedStrings(matcher, 1));
						if(action.isCw() || action.isCcw()) {
							if(action.isCw()) me.isCw = true;
							me.headers.add(action);						
						} else {
							header = false;
							me.actions.add(action);
						}
						continue;
					}
					// Matches "0 // " followed by a word ending in "ID" (any case) and more text;
					// group 1 is that word and group 2 is the rest.
					matcher = colHintPattern.matcher(line);
					if(matcher.matches()) {
						header = false;
						LDrawLineColorHint action = new LDrawLineColorHint(main, lineNr, line, getLDrawString(matcher, 1), getLDrawString(matcher, 2));
						me.actions.add(action);
						continue;
					}
					matcher = colPattern.matcher(line);
					if(matcher.matches()) {
						header = false;
						LDrawLineColor action = new LDrawLineColor(main, lineNr, line, getLDrawString(matcher, 1), getLDrawColor(matcher, 2), getLDrawTrimmedStrings(matcher, 3));
						me.actions.add(action);
						continue;
					}
					// Step lines go into both actions and steps, so steps lists the step markers
					// in file order.
					matcher = stepNormPattern.matcher(line);
					if(matcher.matches()) {
						header = false;
						LDrawLineStep step = new LDrawLineStep(main, lineNr, line, LDrawLineStep.StepType.NORMAL, null);
						me.actions.add(step);
						me.steps.add(step);
						continue;
					}
					matcher = stepRotWCoordPattern.matcher(line);
					if(matcher.matches()) {
						header = false;
						LDrawLineStep.StepType type;
						// Group 4 is the ABS/REL/ADD word, already limited by the pattern; groups
						// 1–3 are the rotation values.
						String typeStr = getLDrawString(matcher, 4).toUpperCase();
						switch(typeStr) {
							case "ABS":
							type = LDrawLineStep.StepType.ROT_ABS;
							break;
							case "REL":
							type = LDrawLineStep.StepType.ROT_REL;
							break;
							case "ADD":
							type = LDrawLineStep.StepType.ROT_ADD;
							break;
							default:
							throw new LDrawConvertException("unknown rotation step type: "+typeStr);
						}
						LDrawLineStep step = new LDrawLineStep(main, lineNr, line, type, getLDrawPoint(matcher, 1));
						me.actions.add(step);
						me.steps.add(step);
						continue;
					}
					matcher = stepRotEndPattern.matcher(line);
					if(matcher.matches()) {	
						header = false;
						LDrawLineStep step = new LDrawLineStep(main, lineNr, line, LDrawLineStep.StepType.ROT_END, null);
						me.actions.add(step);
						me.steps.add(step);
						continue;
					}
					// System and type are upper-cased; group 3, the bracket list, is parsed into
					// an option map.
					matcher = parMetaPattern.matcher(line);
					if(matcher.matches()) {	
						header = false;
						LDrawLineParMeta action = new LDrawLineParMeta(main, lineNr, line, getLDrawString(matcher, 1).toUpperCase(), getLDrawString(matcher, 2).toUpperCase(), getLDrawParOptions(getLDrawString(matcher, 3)));
						me.actions.add(action);
						continue;
					}
					
					// line not recognized: keep it as plain text
					if(header) {
						me.headers.add(new LDrawLineOther(main, lineNr, line));
					} else {
						me.actions.add(new LDrawLineOther(main, lineNr, line));										
					}
					// The offsets 8, 10 and 11 are the lengths of the lowercase prefixes "0 name:
					// ", "0 author: " and "0 !license ". The first occurrence of each wins. Any
					// other header line fills an empty description with its text after "0 ", e.g.
					// "0 Brick 2 x 4" gives "Brick 2 x 4".
					if(header) {
						String loli = line.toLowerCase();
						if(loli.startsWith("0 name: ")) {
							if(me.givenName==null) me.givenName = line.substring(8).trim();
						} else if(loli.startsWith("0 author: ")) {
							if(me.author==null) me.author = line.substring(10).trim();
						} else if(loli.startsWith("0 !license ")) {
							if(me.license==null) me.license = line.substring(11).trim();
						} else if(me.description==null) {
							me.description = line.substring(2).trim();
						}
					}
					continue;
					
					// Types 1 to 5 end header mode even when their pattern fails; a failed match
					// leaves the switch and is logged below without being stored.
					case '1':
					header = false;
					matcher = partrefPattern.matcher(line);
					if(matcher.matches()) {
						// Group 1 is the colour, groups 2–13 are the twelve numbers and group 14
						// is the rest of the line used as the reference name.
						LDrawLinePartRef action = new LDrawLinePartRef(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawMatrix(matcher, 2), getLDrawString(matcher, 14));
						me.actions.add(action);
						continue;
					}
					break;
					
					case '2':
					header = false;
					matcher = linePattern.matcher(line);
					if(matcher.matches()) {
						LDrawLineLine action = new LDrawLineLine(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5));
						me.actions.add(action);
						continue;
					}
					break;
					
					case '3':
					header = false;
					matcher = triPattern.matcher(line);
					if(matcher.matches()) {
						LDrawLineTri action = new LDrawLineTri(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5), getLDrawPoint(matcher, 8));
						me.actions.add(action);
						continue;
					}
					break;
					
					case '4':
					header = false;
					matcher = quadPattern.matcher(line);
					if(matcher.matches()) {
						LDrawLineQuad action = new LDrawLineQuad(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5), getLDrawPoint(matcher, 8), getLDrawPoint(matcher, 11));
						me.actions.add(action);
						continue;
					}
					break;
					
					// Type 5 lines are checked for shape but stored only as plain text.
					case '5':
					header = false;
					matcher = auxLinePattern.matcher(line);
					if(matcher.matches()) {
						LDrawLineOther action = new LDrawLineOther(main, lineNr, line);
						me.actions.add(action);
						continue;
					}
					break;
					
					default:
					header = false;
					break;
				}
			} catch(LDrawConvertException e) {
				// The line is logged here and again below, and it is not added to any list.
				if(logger != null) logger.log("internal exception: "+e.getClass().getName()+": "+e.getMessage()+" in line "+lineNr+": "+line);
				e.printStackTrace();
			}
			if(logger != null) logger.log("non-matching / failed line "+lineNr+": "+line);
		}
		// In header-only mode the lists of the last part filled are nulled, leaving its scalar
		// fields such as name, author, license, description and isCw.
		if(onlyMainHeader) {
			me.headers = null;
			me.actions = null;
			me.steps = null;
		}
		return main;
	}
	
	private static final String PAT_SEP = "\\s+";
	/**
	 * Hex digits and x are allowed; getLDrawColor treats a value as hex only when it starts with
	 * lowercase "0x".
	 */
	private static final String PAT_COLOR = "([0-9a-fx]+)";
	/**
	 * Any mix of '-', '.', digits and 'e' passes here, so values like "1-2" match and fail later
	 * in Double.parseDouble.
	 */
	private static final String PAT_FLOAT = "([-.0-9e]+)";
	private static final String PAT_NAME = "(\\S+)";
	private static final String PAT_STRING = "(.*)";
	private static final String PAT_COLHINT = "(\\S+ID)";
	private static final String PAT_PARMTYPE = "([^\\[\\]]+)";
	private static final String PAT_PARMOPTS = "((?:\\s*\\[[^\\[\\]]*\\])*)";
	/**
	 * One "[key]" or "[key=value]" item; group 2 is null when there is no '='.
	 */
	private static final String PAT_POPTSINT = "\\[([^\\[\\]=]*)(?:=([^\\[\\]]*))?\\]";
	/**
	 * Optional whitespace, an optional "//" tail, then end of input.
	 */
	private static final String PAT_LINEEND = "\\s*(//.*)?\\Z";
	
	private static Pattern filePattern = Pattern.compile(
	"0"+PAT_SEP+"file"+PAT_SEP+
		PAT_STRING + PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern bfcPattern = Pattern.compile(
	"0"+PAT_SEP+"bfc"+PAT_SEP+
		PAT_STRING + PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
		private static Pattern colHintPattern = Pattern.compile(
	"0"+PAT_SEP+"// "+PAT_COLHINT+PAT_SEP+
		PAT_STRING + PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern colPattern = Pattern.compile(
	"0"+PAT_SEP+"!colour"+PAT_SEP+
		PAT_NAME +PAT_SEP+ "code"+PAT_SEP+
		PAT_COLOR+PAT_SEP+
		PAT_STRING + PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern stepNormPattern = Pattern.compile(
	"0"+PAT_SEP+"step"+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern stepRotWCoordPattern = Pattern.compile(
	"0"+PAT_SEP+"rotstep"+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		"(abs|rel|add)"+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern stepRotEndPattern = Pattern.compile(
	"0"+PAT_SEP+"rotstep"+PAT_SEP+"end"+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern parMetaPattern = Pattern.compile(
	"0"+PAT_SEP+"(!LDCAD|!LDINSP|!DRAVETRO)"+PAT_SEP+
		PAT_PARMTYPE+PAT_SEP+PAT_PARMOPTS+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	/**
	 * Used with find to step through each bracket item in the option text.
	 */
	private static Pattern parMetaOptions = Pattern.compile(PAT_POPTSINT);
	/**
	 * Colour, twelve numbers and a name.
	 */
	private static Pattern partrefPattern = Pattern.compile(
	"1"+PAT_SEP+PAT_COLOR+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_STRING+PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	/**
	 * Colour and two points (six numbers); triPattern has three points and quadPattern and
	 * auxLinePattern have four.
	 */
	private static Pattern linePattern = Pattern.compile(
	"2"+PAT_SEP+PAT_COLOR+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern triPattern = Pattern.compile(
	"3"+PAT_SEP+PAT_COLOR+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	private static Pattern quadPattern = Pattern.compile(
		"4"+PAT_SEP+PAT_COLOR+PAT_SEP+
			PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
			PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
			PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
			PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+
			PAT_LINEEND,
		Pattern.CASE_INSENSITIVE);
	private static Pattern auxLinePattern = Pattern.compile(
	"5"+PAT_SEP+PAT_COLOR+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+
		PAT_FLOAT+PAT_SEP+PAT_FLOAT+PAT_SEP+PAT_FLOAT+
		PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
	
	/**
	 * "0x2A" is read in base 16 from index 2, giving 42, while "16" is read as decimal 16. A bad
	 * value or a missing group becomes LDrawConvertException.
	 */
	private static int getLDrawColor(Matcher m, int offset) throws LDrawConvertException {
		try {
			String v = m.group(offset);
			if(v.startsWith("0x")) return Integer.parseInt(v,2,v.length(),16); // unclear whether anyone actually uses hex colors but who knows...
			else return Integer.parseInt(v);
		} catch(NumberFormatException|IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
	
	/**
	 * A missing group index becomes LDrawConvertException; an optional group that did not take
	 * part gives null.
	 */
	private static String getLDrawString(Matcher m, int offset) throws LDrawConvertException {
		try {
			return m.group(offset);
		} catch(IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
	
	/**
	 * Splits on single whitespace characters, so "a  b" gives "a", "" and "b".
	 */
	private static String[] getLDrawTrimmedStrings(Matcher m, int offset) throws LDrawConvertException {
		try {
			return m.group(offset).split("\\s");
		} catch(IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
	
	/**
	 * Duplicate keys keep the last value, e.g. "[a=1][b][a=2]" gives a=2 and b=null.
	 */
	private static HashMap<String,String> getLDrawParOptions(String opts) throws LDrawConvertException {
		try {
			HashMap<String,String> res = new HashMap<String,String>();
			Matcher m = parMetaOptions.matcher(opts);
			while(m.find()) {
				String key = m.group(1);
				String value = m.group(2);
				res.put(key, value);
			}
			return res;
		} catch(IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
	
	/**
	 * Three consecutive groups become x, y and z.
	 */
	private static LDrawPoint getLDrawPoint(Matcher m, int startOffset) throws LDrawConvertException {
		try {
			return new LDrawPoint(
			Double.parseDouble(m.group(startOffset)),
			Double.parseDouble(m.group(startOffset+1)),
			Double.parseDouble(m.group(startOffset+2)));
		} catch(NumberFormatException | IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
	
	/**
	 * The twelve numbers arrive as x y z a b c d e f g h i and are passed row by row as a b c x, d
	 * e f y, g h i z.
	 */
	private static LDrawMatrix getLDrawMatrix(Matcher m, int startOffset) throws LDrawConvertException {
		try {
			return new LDrawMatrix(
			Double.parseDouble(m.group(startOffset+3)),Double.parseDouble(m.group(startOffset+4)),Double.parseDouble(m.group(startOffset+5)),Double.parseDouble(m.group(startOffset)),
			Double.parseDouble(m.group(startOffset+6)),Double.parseDouble(m.group(startOffset+7)),Double.parseDouble(m.group(startOffset+8)),Double.parseDouble(m.group(startOffset+1)),
			Double.parseDouble(m.group(startOffset+9)),Double.parseDouble(m.group(startOffset+10)),Double.parseDouble(m.group(startOffset+11)),Double.parseDouble(m.group(startOffset+2))
			);
		} catch(NumberFormatException | IndexOutOfBoundsException e) {
			throw new LDrawConvertException(e);
		}
	}
}
