/*
 * Static editing operations on a parsed LDraw model: each public method takes a part, usually a
 * root holding sub-parts, changes its header and action line lists, and returns a count of
 * affected lines, or 0 on null or empty input. Header edits find their slot by probing line
 * prefixes in a fixed order: FILE, description comment, Name, Author, LDraw org line, then
 * license. Recursive variants run a private worker on the part and then on each direct sub-part,
 * and many then call renumberLines so line numbers run consecutively from 1. Reference edits swap
 * in new LDrawLinePartRef objects instead of changing the old ones.
 */
package dravetro.ldraw;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;

public class LDrawEdit
{
	public static final String OMR_LICENSE = "Redistributable under CCAL version 2.0 : see CAreadme.txt";

	
	public static int addGivenFilename(LDrawPart part, String newName)
	{	// { 0, filename }
		// An existing FILE line at index 0 makes this a no-op, so repeated calls never stack FILE
		// lines.
		if (part==null || isFile(part, 0)) return 0;
		part.headers.add(0, new LDrawLineFile(part, 0, "0 FILE "+newName, newName));
		part.givenFilename = newName;
		// Inserting at index 0 shifts every later line, so numbers are rebuilt from 1 across this
		// part and its sub-parts.
		renumberLines(part);
		
		return 1;
	}

	
	/**
	 * The Name slot follows an optional FILE line and an optional description; with headers FILE,
	 * "0 desc", "0 Name: a", dest becomes 2 and that line is replaced.
	 */
	public static int setGivenName(LDrawPart part, String newName)
	{	// { 0, filename, comment, "0 Name: filename", author, orglic }
		if (part==null) return 0;
		int dest = 0;
		if (isFile(part, dest)) dest++;
		if (isComment(part, dest)) dest++;
		LDrawLine name = new LDrawLineOther(part.owner, dest, "0 Name: "+newName);
		// Only an insertion changes line positions, so only that branch renumbers, starting from
		// the owner so sibling sub-parts shift too.
		if (! isName(part, dest))
		{
			part.headers.add(dest, name);
			renumberLines(part.owner);
		}
		else part.headers.set(dest, name);
		part.givenName = newName;
		
		return 1;
	}


	/**
	 * Returns the summed counts from doSetAuthor for the part and, if recursive, each direct
	 * sub-part; deeper nesting is not visited.
	 */
	public static int setAuthor(LDrawPart part, String newAuthor, boolean recursive, boolean overwriteExisting, boolean removeMultiple)
	{
		if (part==null) return 0;
		int cnt = doSetAuthor(part, newAuthor, overwriteExisting, removeMultiple);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doSetAuthor(sb, newAuthor, overwriteExisting, removeMultiple);
		renumberLines(part);
		
		return cnt;
	}
	
	
	/**
	 * The description slot sits right after the FILE line; because isComment accepts any "0 "
	 * line, whatever meta line occupies that slot is overwritten rather than pushed down.
	 */
	public static int setDescription(LDrawPart part, String newDescription)
	{	// { 0, filename, comment }
		if (part==null) return 0;
		int dest = 0;
		if (isFile(part, dest)) dest++;
		LDrawLine description = new LDrawLineOther(part.owner, dest, "0 "+newDescription);
		if (! isComment(part, dest))
		{
			part.headers.add(dest, description);
			renumberLines(part.owner);
		}
		else part.headers.set(dest, description);
		part.description = newDescription;
		
		return 1;
	}

	
	public static int setLicense(LDrawPart part, String newLicense, boolean recursive, boolean overwriteExisting, boolean removeMultiple)
	{
		if (part==null) return 0;
		int cnt = doSetLicense(part, newLicense, overwriteExisting, removeMultiple);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doSetLicense(sb, newLicense, overwriteExisting, removeMultiple);
		renumberLines(part);
		
		return cnt;
	}

	
	/**
	 * No renumbering follows, so an inserted Name line keeps its header index as its line number.
	 */
	public static int syncName(LDrawPart part, boolean recursive)
	{	// { 0, filename, comment, "0 Name: filename", author, orglic }
		if (part==null) return 0;
		int cnt = doSyncName(part);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doSyncName(sb);
		return cnt;
	}
	
	
	public static int resolveMoved(LDrawPart part, LDIContext ctx, boolean recursive)
	{
		if (part==null) return 0;
		int cnt = doResolveMoved(part, ctx);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doResolveMoved(sb, ctx);
		return cnt;
	}


	/**
	 * Copies each listed part into a new sub-part of the top-level owner; parts without a usable
	 * filename, or whose filename already names a sub-part (ignoring case), are skipped.
	 */
	public static int embed(LDrawPart part, List<LDrawPart> toEmbed, LDIContext ctx)
	{
		if (part==null || toEmbed==null || toEmbed.size()==0) return 0;
		while (part.owner!=null && part.owner!=part) part = part.owner;
		int cnt = 0;
		// New lines are numbered after the last line of the last sub-part, or of the root if it
		// has none.
		int lineNr = getLastLineNumber(part) + 1;
		for (LDrawPart p : toEmbed)
		{
			String filename = p.givenFilename;
			if (filename==null || filename.length()==0) filename = p.loadedFromFilename;
			if (filename==null || filename.length()==0 || hasSubPartName(part, filename)) continue;
			LDrawPart copy = new LDrawPart();
			copy.owner = part;
			copy.givenFilename = filename;
			copy.origin = LDrawPartOrigin.SELF;
			copy.givenName = p.givenFilename;
			copy.description = p.description;
			copy.author = p.author;
			copy.license = p.license;
			copy.isCw = p.isCw;
			// A source without a leading FILE line gets one, so the embedded copy is delimited as
			// its own file; this extra line is not included in the returned count.
			if (! isFile(p, 0)) copy.headers.add(new LDrawLineFile(part, lineNr++, "0 FILE "+filename, filename));
			for (LDrawLine l : p.headers) copy.headers.add(l.copy(part, lineNr++));
			for (LDrawLine l : p.actions) copy.actions.add(l.copy(part, lineNr++));
			if (part.subParts==null) part.subParts = new ArrayList<LDrawPart>();
			part.subParts.add(copy);
			cnt += p.headers.size()+p.actions.size();
		}
		
		return cnt;
	}
	
	
	/**
	 * Only direct sub-parts are removed, matched through List.contains; the count is the header
	 * plus action lines they held.
	 */
	public static int remove(LDrawPart part, List<LDrawPart> toRemove)
	{
		if (part==null || part.subParts==null || toRemove==null || toRemove.size()==0) return 0;
		int cnt = 0;
		for (LDrawPart r : toRemove) if (part.subParts.contains(r))
		{
			part.subParts.remove(r);
			cnt += r.headers.size()+r.actions.size();
		}
		renumberLines(part);
		
		return cnt;
	}

	
	/**
	 * Matching uses List.contains on the reference names, so it is case-sensitive, unlike
	 * exchangeRef.
	 */
	public static int removeRefs(LDrawPart part, List<String> toRemove, boolean recursive)
	{
		if (part==null || toRemove==null || toRemove.size()==0) return 0;
		int cnt = doRemoveRefs(part, toRemove);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doRemoveRefs(sb, toRemove);
		renumberLines(part);
		
		return cnt;
	}


	/**
	 * Deletes reference lines that the context cannot resolve, from this part and optionally its
	 * direct sub-parts.
	 */
	public static int removeUnresolvableRefs(LDrawPart part, LDIContext ctx, boolean recursive)
	{
		if (part==null) return 0;
		int cnt = doRemoveUnresolvable(part, ctx);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doRemoveUnresolvable(sb, ctx); 
		renumberLines(part);
		
		return cnt;
	}

	
	/**
	 * Replacement lines keep their line numbers, so no renumbering is needed.
	 */
	public static int exchangeRef(LDrawPart part, String oldRefname, String newRefname, boolean recursive)
	{
		if (part==null || oldRefname==null || oldRefname.length()==0 || newRefname==null || newRefname.length()==0) return 0;
		int cnt = doExchangeRef(part, oldRefname, newRefname);
		if (recursive && part.subParts!=null) for (LDrawPart sb : part.subParts)
			cnt += doExchangeRef(sb, oldRefname, newRefname);
		return cnt;
	}

	
	/**
	 * Returns 1 for the rewritten FILE line plus, when fixRefs is set, the number of references
	 * renamed under the owner.
	 */
	public static int renamePart(LDrawPart sub, String newSubname, boolean fixRefs)
	{	// { 0, filename }
		String oldSubname = sub==null ? null : sub.givenFilename;
		if (sub==null || oldSubname==null || oldSubname.length()==0 || newSubname==null || newSubname.length()==0 || ! isFile(sub, 0)) return 0;
		// isFile checks only the text, so the type is checked separately before the cast.
		if (! (sub.headers.get(0) instanceof LDrawLineFile)) return 0;
		LDrawLineFile fline = (LDrawLineFile) sub.headers.get(0);
		int cnt = 1;
		sub.givenFilename = newSubname;
		sub.headers.set(0, new LDrawLineFile(fline.owner, fline.lineNr, "0 FILE "+newSubname, newSubname));
		if (fixRefs) cnt += exchangeRef(sub.owner, oldSubname, newSubname, true);
		
		return cnt;
	}
	
	
	//
	// ----------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------
	//

	private static int getLastLineNumber(LDrawPart part)
	{
		// Relies on the last sub-part holding the highest numbers, which holds after
		// renumberLines; an empty part yields 0.
		if (part.subParts!=null && part.subParts.size()>0)
			part = part.subParts.get(part.subParts.size()-1);
		if (part.actions.size()>0) return part.actions.get(part.actions.size()-1).lineNr;
		if (part.headers.size()>0) return part.headers.get(part.headers.size()-1).lineNr;
		return 0;
	}
	
	private static boolean hasSubPartName(LDrawPart part, String name)
	{
		if (part==null || part.subParts==null) return false;
		for (LDrawPart sb : part.subParts)
			if (sb.givenFilename.equalsIgnoreCase(name)) return true;
		return false;
	}
	
	/**
	 * Order is root headers, root actions, then each sub-part's headers and actions; a root with 2
	 * headers and 3 actions gets 1 to 5, and its first sub-part starts at 6. Only one level of
	 * sub-parts is numbered.
	 */
	private static void renumberLines(LDrawPart part)
	{
		int nr = 1;
		nr = doRenumber(part, nr);
		if (part.subParts!=null) for (LDrawPart sb : part.subParts)
			nr = doRenumber(sb, nr);
	}

	private static int doRenumber(LDrawPart part, int nr)
	{
		for (LDrawLine l : part.headers) l.lineNr = nr++;
		for (LDrawLine l : part.actions) l.lineNr = nr++;
		return nr;
	}
	
	/**
	 * With both flags false, the first author line found returns 0; with removeMultiple only, the
	 * first author line is kept and later ones deleted, e.g. two lines give 2 with one kept and no
	 * insertion; with overwriteExisting all are deleted and the new one inserted.
	 */
	private static int doSetAuthor(LDrawPart part, String newAuthor, boolean overwriteExisting, boolean removeMultiple)
	{	// { 0, filename, comment, "0 Name: filename", author, orglic }
		int cnt = 0;
		// index only advances when the current line is kept
		for (int i=0; i<part.headers.size(); ) if (isAuthor(part, i))
		{
			if (! overwriteExisting && ! removeMultiple) return 0;
			if (overwriteExisting || (removeMultiple && cnt>0)) part.headers.remove(i);
			else i++;
			cnt++;
		}
		else i++;
		// Without overwriting, an existing author line means no new one is added.
		if (! overwriteExisting && cnt>0) return cnt;
		// A null or blank author clears the field and inserts nothing, so with overwriteExisting
		// this simply strips all author lines.
		if (newAuthor==null || (newAuthor=newAuthor.trim()).length()==0) part.author = null;
		else
		{
			part.author = newAuthor;
			int dest = 0;
			if (isFile(part, dest)) dest++;
			if (isComment(part, dest)) dest++;
			if (isName(part, dest)) dest++;
			String line = "0 Author: "+newAuthor;
			// The one-based lineNr here is provisional; the public callers renumber afterwards.
			part.headers.add(dest, new LDrawLineOther(part.owner, dest+1, line));
			cnt++;
		}
		
		return cnt;
	}

	/**
	 * Removal follows the same rules as doSetAuthor; insertion goes after FILE, description, Name,
	 * every Author line and every LDraw org line.
	 */
	private static int doSetLicense(LDrawPart part, String newLicense, boolean overwriteExisting, boolean removeMultiple)
	{	// { 0, filename, comment, "0 Name: filename", author, orglic+, license }
		int cnt = 0;
		// index only advances when the current line is kept
		for (int i=0; i<part.headers.size(); ) if (isLicense(part, i))
		{
			if (! overwriteExisting && ! removeMultiple) return 0;
			if (overwriteExisting || (removeMultiple && cnt>0)) part.headers.remove(i);
			else i++;
			cnt++;
		}
		else i++;
		if (! overwriteExisting && cnt>0) return cnt;
		if (newLicense==null || (newLicense=newLicense.trim()).length()==0)
		{
			part.license = null;
			return cnt;
		}
		else
		{
			int dest = 0;
			if (isFile(part, dest)) dest++;
			if (isComment(part, dest)) dest++;
			if (isName(part, dest)) dest++;
			while (isAuthor(part, dest)) dest++;
			while (isLDrawOrg(part, dest)) dest++;
			part.license = newLicense;
			String line = "0 !LICENSE "+newLicense;
			part.headers.add(dest, new LDrawLineOther(part.owner, dest+1, line));
			cnt++;
		}
		
		return cnt;
	}

	/**
	 * Name comes from givenFilename, falling back to loadedFromFilename; with neither, nothing
	 * changes.
	 */
	private static int doSyncName(LDrawPart part)
	{
		String targetName = part.givenFilename;
		if (targetName==null || targetName.length()==0) targetName = part.loadedFromFilename;
		if (targetName==null || targetName.length()==0) return 0;
		
		int dest = 0;
		if (isFile(part, dest)) dest++;
		if (isComment(part, dest)) dest++;
		String line = "0 Name: "+targetName;
		if (isName(part, dest)) part.headers.set(dest, new LDrawLineOther(part.owner, dest, line));
		else part.headers.add(dest, new LDrawLineOther(part.owner, dest, line));
		
		return 1;
	}
	
	/**
	 * getMoveCleanedPart returning the same object means the part was not moved, so the reference
	 * is left as is.
	 */
	private static int doResolveMoved(LDrawPart part, LDIContext ctx)
	{
		int cnt = 0;
		for (int i=0; i<part.actions.size(); i++)
		{
			LDrawLine line = part.actions.get(i);
			if (! (line instanceof LDrawLinePartRef)) continue;
			LDrawLinePartRef ref = (LDrawLinePartRef) line;
			LDrawPart orig = ctx.getPart(null, ref.refname, null);
			if (orig == null) continue;
			LDrawPart dest = ctx.getMoveCleanedPart(orig);
			if (dest == orig) continue;
			String source = ref.getSourceForReplacedRef(dest.loadedFromFilename);
			// The replacement keeps line number, color and transform, and only the source text and
			// reference name change.
			ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, ref.colId, ref.trans, dest.loadedFromFilename);
			part.actions.set(i, ref);
			cnt++;
		}
		
		return cnt;
	}

	private static int doRemoveRefs(LDrawPart part, List<String> toRemove)
	{
		int cnt = 0;
		// Walking backwards keeps indices of unvisited lines stable when one is removed.
		for (int i=part.actions.size()-1; i>=0; i--)
		{
			LDrawLine line = part.actions.get(i);
			if (! (line instanceof LDrawLinePartRef)) continue;
			LDrawLinePartRef ref = (LDrawLinePartRef) line;
			if (toRemove.contains(ref.refname))
			{
				part.actions.remove(i);
				cnt++;
			}
		}
		
		return cnt;
	}

	private static int doRemoveUnresolvable(LDrawPart part, LDIContext ctx)
	{
		int cnt = 0;
		for (int i=part.actions.size()-1; i>=0; i--)
		{
			LDrawLine line = part.actions.get(i);
			if (! (line instanceof LDrawLinePartRef)) continue;
			LDrawLinePartRef ref = (LDrawLinePartRef) line;
			// Lookup is done in the context of the line's owner, unlike doResolveMoved, which
			// passes null.
			LDrawPart orig = ctx.getPart(ref.owner, ref.refname, null);
			if (orig == null)
			{
				part.actions.remove(i);
				cnt++;
			}
		}
		
		return cnt;
	}
	
	private static int doExchangeRef(LDrawPart part, String oldRefname, String newRefname)
	{
		int cnt = 0;
		for (int i=part.actions.size()-1; i>=0; i--)
		{
			LDrawLine line = part.actions.get(i);
			if (! (line instanceof LDrawLinePartRef)) continue;
			LDrawLinePartRef ref = (LDrawLinePartRef) line;
			// Name comparison ignores case.
			if (oldRefname.equalsIgnoreCase(ref.refname))
			{
				String source = ref.getSourceForReplacedRef(newRefname);
				ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, ref.colId, ref.trans, newRefname);
				part.actions.set(i, ref);
				cnt++;
			}
		}
		
		return cnt;
	}

	
	
	/**
	 * Each is* test returns false for an index past the end and compares a lowercased prefix, so
	 * keyword case in the file does not matter.
	 */
	private static boolean isFile(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			if (loli.startsWith("0 file ")) return true;
		}
		return false;
	}
	
	private static boolean isComment(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			// Any line starting "0 " matches, including FILE, Name and Author lines, so callers
			// rely on checking the FILE slot first.
			if (loli.startsWith("0 ")) return true;
		}
		return false;
	}
	
	private static boolean isName(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			if (loli.startsWith("0 name: ")) return true;
		}
		return false;
	}
	
	private static boolean isAuthor(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			if (loli.startsWith("0 author: ")) return true;
		}
		return false;
	}
	
	private static boolean isLDrawOrg(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			if (loli.startsWith("0 !ldraw_org ")) return true;
		}
		return false;
	}

	private static boolean isLicense(LDrawPart part, int nr)
	{
		if (nr < part.headers.size())
		{
			String loli = part.headers.get(nr).source.toLowerCase();
			if (loli.startsWith("0 !license ")) return true;
		}
		return false;
	}

}
