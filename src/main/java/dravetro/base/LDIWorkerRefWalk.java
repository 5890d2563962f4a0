/*
 * Reports every part name a part depends on through usePart: type-1 references, the first part
 * reference in a meta line, and texture-map reference lines. Parts named in meta lines are walked
 * in turn, without headers, so their own references reach usePart as well.
 */
package dravetro.base;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.ldraw.LDrawLineOther;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawMetaDefinitions;
import dravetro.ldraw.LDrawPart;

public abstract class LDIWorkerRefWalk extends LDIWorker {
	public abstract LDrawPart usePart(String partName);

	@Override
	public void handleParMeta(LDrawLineParMeta meta) {
		String partName = LDrawMetaDefinitions.getFirstPartRefInMeta(meta);
		if (partName == null) return;
		LDrawPart dpart = usePart(partName);
		if (dpart == null) return;
		
		work(dpart, false);
	}
	
	@Override
	public void handleOther(LDrawLineOther comment) {
		LDrawPart owner = comment.owner;
		// Only comments whose owner has a non-null subParts list and whose source text is
		// non-empty are examined.
		if (owner.subParts == null || comment.source == null || comment.source.length() == 0) return;
		
		String lc = comment.source.toLowerCase();
		
		// texmap part reference
		Matcher m = texMapRefPattern.matcher(lc);
		if (m.matches()) {
			// Group 14 is the text after the colour and the twelve numbers; the part is passed to
			// usePart but not walked.
			usePart(m.group(14));
		}
	}
	
	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
		return usePart(partName);
	}
	
	private static final String PAT_SEP = "\\s+";
	private static final String PAT_COLOR = "([0-9a-fx]+)";
	private static final String PAT_FLOAT = "([-.0-9e]+)";
	private static final String PAT_STRING = "(.*)";
	private static final String PAT_LINEEND = "\\s*(//.*)?\\Z";
	
	private static Pattern texMapRefPattern = Pattern.compile(
		"0" +  PAT_SEP + "!:" +  PAT_SEP + "1" +  PAT_SEP + 
		PAT_COLOR + PAT_SEP +
		PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP +
		PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP +
		PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP +
		PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP + PAT_FLOAT + PAT_SEP +
		PAT_STRING + PAT_LINEEND,
	Pattern.CASE_INSENSITIVE);
}
