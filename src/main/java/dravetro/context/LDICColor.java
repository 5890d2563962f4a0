/*
 * Describes a colour as an integer id, two packed int colour values, a display name, a material
 * property and a list of hint records, and supplies a fixed catalogue of such colours. Identity
 * rests on the id alone: equals and hashCode both use only it, so a colour can serve as a hash
 * key, and a stub built with the right id finds a table entry through contains or indexOf.
 * getFirstHint walks one colour's hints in list order and returns the first whose source is the
 * one asked for. getPredefinedColors fills a static list on its first call, parsing each entry's
 * hints from a text line with LDICColorHint.getHintsFromString, and from then on hands that same
 * list to every caller.
 */
package dravetro.context;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is final and public, but final fixes only which objects the fields refer to; the
 * hints list itself stays an ordinary ArrayList whose contents can still change after
 * construction. The two constructors differ only in how that list is first filled, and neither
 * checks its arguments, so any int is accepted as an id or colour value and a null name or
 * property is stored as given.
 */
public class LDICColor {
    
    /**
     * Sole key for equality and hashing. In the predefined table the ids rise strictly, from 0 up
     * to 10484 with gaps, so no two entries share one, and an id is not a position in the returned
     * list.
     */
    public final int id;
    /**
     * Colour packed into one int. The table writes these as eight-digit hex literals, and Java
     * stores any such literal with a leading digit from 8 to f as a negative int. For example,
     * 0xb40000ff (id 4) is 180 * 16777216 + 255 = 3019899135 read unsigned, but -1275068161 as an
     * int. Code that pulls parts out of this value needs unsigned shifts and masks, and a plain
     * numeric comparison puts such values below small positive ones.
     */
    public final int rgbaFace;
    /**
     * Second packed colour, in the same eight-digit hex form and with the same sign behaviour as
     * rgbaFace. This class only stores it. Many table entries share the literal 0x333333ff here
     * while their face values differ, so this field alone does not tell entries apart.
     */
    public final int rgbaEdge;
    /**
     * Display name. It plays no part in equals or hashCode, so two colours with the same id and
     * different names compare equal, and a lookup by name has to scan the list and compare strings
     * itself.
     */
    public final String name;
    /**
     * Material category from LDICColorProp. The table uses five of its values: SOLID, CHROME,
     * RUBBER, METAL and PEARLESCENT. Like the name, it is ignored by equals, so colours that
     * differ only in property count as the same colour.
     */
    public final LDICColorProp prop;
    /**
     * Never null once a constructor returns, and never the caller's own list. Both constructors
     * assign a freshly made ArrayList before anything can read the field. Order matters because
     * getFirstHint returns the earliest match.
     */
    public final List<LDICColorHint> hints;

    /**
     * Builds a colour with no hints. The arguments map one to one onto the public fields, with the
     * property given before the name, the same order the six-argument form and every table entry
     * use.
     */
    public LDICColor(int iid, int irgbaFace, int irgbaEdge, LDICColorProp iprop, String iname) {
        this.id = iid;
        this.rgbaFace = irgbaFace;
        this.rgbaEdge = irgbaEdge;
        this.name = iname;
        this.prop = iprop;
        // Starts empty, so getFirstHint on such a colour takes its early exit and returns null for
        // every source, including null.
        this.hints = new ArrayList<>();
    }

    /**
     * Same as the five-argument form, plus initial hints copied in their list order. Every
     * predefined table entry is built through this form, passing whatever list getHintsFromString
     * returns for that entry's hint line.
     */
    public LDICColor(int iid, int irgbaFace, int irgbaEdge, LDICColorProp iprop, String iname, List<LDICColorHint> ihints) {
        this.id = iid;
        this.rgbaFace = irgbaFace;
        this.rgbaEdge = irgbaEdge;
        this.name = iname;
        this.prop = iprop;
        // A new list is built here instead of keeping ihints. Later changes to the caller's list
        // therefore never reach this colour, and the field is an ArrayList whatever List type the
        // caller passed, including an unmodifiable one.
        this.hints = new ArrayList<>();
        // A null ihints is accepted and leaves the list empty, the same outcome as the
        // five-argument constructor. addAll keeps order and duplicates, so if two hints share a
        // source, both are stored and getFirstHint returns the one that came first in ihints.
        if (ihints != null) {
            this.hints.addAll(ihints);
        }
    }

    /**
     * Two colours are equal exactly when their ids match; face, edge, name, property and hints are
     * all ignored. For example, ids 14 and 65 in the table share the face literal 0xfac80aff yet
     * compare unequal. A new colour with id 14 and any other values equals the table's Yellow
     * entry, so contains and indexOf on the table find it.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false before any cast. It is true
        // for subclass instances too, so a subclass object with the same id also counts as equal,
        // in either direction unless a subclass overrides equals.
        if (!(other instanceof LDICColor)) {
            return false;
        }

        // The cast comes after the instanceof test, which has already returned false for every
        // object of another type or null. Only primitive int ids are compared here, so no field
        // can be null at this point.
        if (this.id == ((LDICColor)other).id) {
            return true;
        }

        return false;
    }

    /**
     * Returns the id itself, which keeps the equals contract: equal ids always give equal hash
     * codes. In the predefined table all ids are distinct, so no two entries share a hash code.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Linear scan of the hints in insertion order. It returns the first hint whose source matches
     * and null when none does, so callers must handle a null result. The cost grows with the
     * number of hints stored on this colour, and the list is read directly, not copied.
     */
    public LDICColorHint getFirstHint(LDICColorHintSource source) {
        // Early exit for an empty list. The loop below would also end at the final return null in
        // that case, so this test changes only the path taken, not the result.
        if (this.hints == null || this.hints.size() == 0) {
            return null;
        }

        for (LDICColorHint hint : this.hints) {
            // Sources are compared with ==, that is, by reference rather than through equals. A
            // null source argument therefore matches only hints whose own source field is null.
            if (hint.source == source) {
                return hint;
            }
        }

        // Reached when no hint carries the requested source. An example is asking any source of a
        // colour built with the five-argument constructor, or one whose hint list lacks that
        // source's segment.
        return null;
    }
    
    // lazily built table of the predefined colours
    private static ArrayList<LDICColor> INTERNAL = null;

    /**
     * Returns the catalogue, building it on the first call and returning the same list object on
     * every later call, since only this method assigns INTERNAL. Entries are added in strictly
     * ascending id order and never re-sorted. Because equals uses only the id, table.indexOf(new
     * LDICColor(4, 0, 0, null, null)) finds the Red entry without knowing its stored values.
     */
    public static List<LDICColor> getPredefinedColors() {
        // Once built, the cached list is returned as is. It is one mutable ArrayList shared by all
        // callers, so anything a caller adds, removes or reorders is seen by every later call, and
        // so is any change to an entry's hints list.
        if (INTERNAL != null) {
            return INTERNAL;
        }
        
        // The field is set before any entry is added, so from here on the guard above sees a
        // non-null list. If a getHintsFromString call threw partway through, the field would keep
        // the entries added so far, and later calls would return that shorter list without
        // rebuilding it.
        INTERNAL = new ArrayList<>();
        
        // Each entry passes id, face value, edge value, property, name and a hint line. A hint
        // line is one or more segments joined by " // ", each an uppercase tag, one or more
        // numbers joined by " / ", a dash, and one or more names; splitting it into hint objects
        // is left to getHintsFromString. Ids 0 to 31 are contiguous, so up to this point list
        // index and id coincide.
        INTERNAL.add(new LDICColor(0,0x1b2a34ff,0x808080ff,LDICColorProp.SOLID,"Black",LDICColorHint.getHintsFromString("LEGOID 26 - Black // BRICKLINKID 11 - Black // REBRICKABLEID 0 - Black")));
        INTERNAL.add(new LDICColor(1,0x1e5aa8ff,0x333333ff,LDICColorProp.SOLID,"Blue",LDICColorHint.getHintsFromString("LEGOID 23 - Bright Blue // BRICKLINKID 7 - Blue // REBRICKABLEID 1 - Blue")));
        INTERNAL.add(new LDICColor(2,0x00852bff,0x333333ff,LDICColorProp.SOLID,"Green",LDICColorHint.getHintsFromString("LEGOID 28 - Dark Green // BRICKLINKID 6 - Green // REBRICKABLEID 2 - Green")));
        INTERNAL.add(new LDICColor(3,0x069d9fff,0x333333ff,LDICColorProp.SOLID,"Dark Turquoise",LDICColorHint.getHintsFromString("LEGOID 107 - Bright Bluish Green // BRICKLINKID 39 - Dark Turquoise // REBRICKABLEID 3 - Dark Turquoise")));
        INTERNAL.add(new LDICColor(4,0xb40000ff,0x333333ff,LDICColorProp.SOLID,"Red",LDICColorHint.getHintsFromString("LEGOID 21 - Bright Red // BRICKLINKID 5 - Red // REBRICKABLEID 4 - Red")));
        INTERNAL.add(new LDICColor(5,0xd3359dff,0x333333ff,LDICColorProp.SOLID,"Dark Pink",LDICColorHint.getHintsFromString("LEGOID 22 / 221 - Medium Reddish Violet / Bright Purple // BRICKLINKID 47 - Dark Pink // REBRICKABLEID 5 - Dark Pink")));
        INTERNAL.add(new LDICColor(6,0x543324ff,0x1e1e1eff,LDICColorProp.SOLID,"Brown",LDICColorHint.getHintsFromString("LEGOID 25 - Earth Orange // BRICKLINKID 8 - Brown // REBRICKABLEID 6 - Brown")));
        INTERNAL.add(new LDICColor(7,0x8a928dff,0x333333ff,LDICColorProp.SOLID,"Light Grey",LDICColorHint.getHintsFromString("LEGOID 2 - Grey // BRICKLINKID 9 - Light Gray // REBRICKABLEID 7 - Light Gray")));
        INTERNAL.add(new LDICColor(8,0x545955ff,0x333333ff,LDICColorProp.SOLID,"Dark Grey",LDICColorHint.getHintsFromString("LEGOID 27 - Dark Grey // BRICKLINKID 10 - Dark Gray // REBRICKABLEID 8 - Dark Gray")));
        INTERNAL.add(new LDICColor(9,0x97cbd9ff,0x333333ff,LDICColorProp.SOLID,"Light Blue",LDICColorHint.getHintsFromString("LEGOID 45 - Light Blue // BRICKLINKID 62 - Light Blue // REBRICKABLEID 9 - Light Blue")));
        INTERNAL.add(new LDICColor(10,0x58ab41ff,0x333333ff,LDICColorProp.SOLID,"Bright Green",LDICColorHint.getHintsFromString("LEGOID 37 - Bright Green // BRICKLINKID 36 - Bright Green // REBRICKABLEID 10 - Bright Green")));
        INTERNAL.add(new LDICColor(11,0x00aaa4ff,0x333333ff,LDICColorProp.SOLID,"Light Turquoise",LDICColorHint.getHintsFromString("LEGOID 116 - Medium Bluish Green // BRICKLINKID 40 - Light Turquoise // REBRICKABLEID 11 - Light Turquoise")));
        INTERNAL.add(new LDICColor(12,0xf06d61ff,0x333333ff,LDICColorProp.SOLID,"Salmon",LDICColorHint.getHintsFromString("LEGOID 101 - Medium Red // BRICKLINKID 25 - Salmon // REBRICKABLEID 12 - Salmon")));
        INTERNAL.add(new LDICColor(13,0xf6a9bbff,0x333333ff,LDICColorProp.SOLID,"Pink",LDICColorHint.getHintsFromString("LEGOID 9 - Light Reddish Violet // BRICKLINKID 23 - Pink // REBRICKABLEID 13 - Pink")));
        INTERNAL.add(new LDICColor(14,0xfac80aff,0x333333ff,LDICColorProp.SOLID,"Yellow",LDICColorHint.getHintsFromString("LEGOID 24 - Bright Yellow // BRICKLINKID 3 - Yellow // REBRICKABLEID 14 - Yellow")));
        INTERNAL.add(new LDICColor(15,0xf4f4f4ff,0x333333ff,LDICColorProp.SOLID,"White",LDICColorHint.getHintsFromString("LEGOID 1 - White // BRICKLINKID 1 - White // REBRICKABLEID 15 - White")));
        INTERNAL.add(new LDICColor(16,0xffff80ff,0x333333ff,LDICColorProp.SOLID,"Main Colour",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(17,0xadd9a8ff,0x333333ff,LDICColorProp.SOLID,"Light Green",LDICColorHint.getHintsFromString("LEGOID 6 - Light Green // BRICKLINKID 38 - Light Green // REBRICKABLEID 17 - Light Green")));
        INTERNAL.add(new LDICColor(18,0xffd67fff,0x333333ff,LDICColorProp.SOLID,"Light Yellow",LDICColorHint.getHintsFromString("LEGOID 3 - Light Yellow // BRICKLINKID 33 - Light Yellow // REBRICKABLEID 18 - Light Yellow")));
        INTERNAL.add(new LDICColor(19,0xb0a06fff,0x333333ff,LDICColorProp.SOLID,"Tan",LDICColorHint.getHintsFromString("LEGOID 5 - Brick Yellow // BRICKLINKID 2 - Tan // REBRICKABLEID 19 - Tan")));
        INTERNAL.add(new LDICColor(20,0xafbed6ff,0x333333ff,LDICColorProp.SOLID,"Light Violet",LDICColorHint.getHintsFromString("LEGOID 39 - Light Bluish Violet // BRICKLINKID 44 - Light Violet // REBRICKABLEID 20 - Light Violet")));
        INTERNAL.add(new LDICColor(21,0xe0ffb0f0,0xb8ff4df0,LDICColorProp.SOLID,"Glow In Dark Opaque",LDICColorHint.getHintsFromString("LEGOID 294 - Phosphorescent Green // BRICKLINKID 46 - Glow In Dark Opaque // REBRICKABLEID 21 - Glow In Dark Opaque")));
        INTERNAL.add(new LDICColor(22,0x671f81ff,0x333333ff,LDICColorProp.SOLID,"Purple",LDICColorHint.getHintsFromString("LEGOID 104 - Bright Violet // BRICKLINKID 24 - Purple // REBRICKABLEID 22 - Purple")));
        INTERNAL.add(new LDICColor(23,0x0e3e9aff,0x333333ff,LDICColorProp.SOLID,"Dark Blue Violet",LDICColorHint.getHintsFromString("LEGOID 196 - Dark Royal Blue // BRICKLINKID 109 - Dark Blue-Violet // REBRICKABLEID 23 - Dark Blue-Violet")));
        INTERNAL.add(new LDICColor(24,0x7f7f7fff,0x333333ff,LDICColorProp.SOLID,"Edge Colour",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(25,0xd67923ff,0x333333ff,LDICColorProp.SOLID,"Orange",LDICColorHint.getHintsFromString("LEGOID 106 - Bright Orange // BRICKLINKID 4 - Orange // REBRICKABLEID 25 - Orange")));
        INTERNAL.add(new LDICColor(26,0x901f76ff,0x333333ff,LDICColorProp.SOLID,"Magenta",LDICColorHint.getHintsFromString("LEGOID 124 - Bright Reddish Violet // BRICKLINKID 71 - Magenta // REBRICKABLEID 26 - Magenta")));
        INTERNAL.add(new LDICColor(27,0xa5ca18ff,0x333333ff,LDICColorProp.SOLID,"Lime",LDICColorHint.getHintsFromString("LEGOID 119 - Bright Yellowish Green // BRICKLINKID 34 - Lime // REBRICKABLEID 27 - Lime")));
        INTERNAL.add(new LDICColor(28,0x897d62ff,0x333333ff,LDICColorProp.SOLID,"Dark Tan",LDICColorHint.getHintsFromString("LEGOID 138 - Sand Yellow // BRICKLINKID 69 - Dark Tan // REBRICKABLEID 28 - Dark Tan")));
        INTERNAL.add(new LDICColor(29,0xff9ecdff,0x333333ff,LDICColorProp.SOLID,"Bright Pink",LDICColorHint.getHintsFromString("LEGOID 222 - Light Purple // BRICKLINKID 104 - Bright Pink // REBRICKABLEID 29 - Bright Pink")));
        INTERNAL.add(new LDICColor(30,0xa06eb9ff,0x333333ff,LDICColorProp.SOLID,"Medium Lavender",LDICColorHint.getHintsFromString("LEGOID 324 - Medium Lavender // BRICKLINKID 157 - Medium Lavender // REBRICKABLEID 30 - Medium Lavender")));
        INTERNAL.add(new LDICColor(31,0xcda4deff,0x333333ff,LDICColorProp.SOLID,"Lavender",LDICColorHint.getHintsFromString("LEGOID 325 - Lavender // BRICKLINKID 154 - Lavender // REBRICKABLEID 31 - Lavender")));
        // Id 32 is absent, so from here on list position and id part ways: id 33 sits at index 32.
        // Lookups must go through the id, for example via equals, and get(33) returns a different
        // entry.
        INTERNAL.add(new LDICColor(33,0x0020a080,0x000b3880,LDICColorProp.SOLID,"Trans Dark Blue",LDICColorHint.getHintsFromString("LEGOID 43 - Transparent Blue // BRICKLINKID 14 - Trans-Dark Blue // REBRICKABLEID 33 - Trans-Dark Blue")));
        INTERNAL.add(new LDICColor(34,0x23784180,0x174f2b80,LDICColorProp.SOLID,"Trans Green",LDICColorHint.getHintsFromString("LEGOID 48 - Transparent Green // BRICKLINKID 20 - Trans-Green // REBRICKABLEID 34 - Trans-Green")));
        // The hint line here shows the multi-number form: one segment carries two numbers joined
        // by " / " and two names joined the same way. The same form appears later for ids 80, 82,
        // 112, 135 and 300.
        INTERNAL.add(new LDICColor(35,0x56e64680,0x27af1880,LDICColorProp.SOLID,"Trans Bright Green",LDICColorHint.getHintsFromString("LEGOID 311 / 227 - Transparent Bright Green / Transparent Bright Yellowish Green // BRICKLINKID 108 - Trans-Bright Green // REBRICKABLEID 35 - Trans-Bright Green")));
        INTERNAL.add(new LDICColor(36,0xc91a0980,0x660d0580,LDICColorProp.SOLID,"Trans Red",LDICColorHint.getHintsFromString("LEGOID 41 - Transparent Red // BRICKLINKID 17 - Trans-Red // REBRICKABLEID 36 - Trans-Red")));
        INTERNAL.add(new LDICColor(37,0xdf669580,0xb9275f80,LDICColorProp.SOLID,"Trans Dark Pink",LDICColorHint.getHintsFromString("LEGOID 113 - Transparent Medium Reddish Violet // BRICKLINKID 50 - Trans-Dark Pink // REBRICKABLEID 45 - Trans-Dark Pink")));
        INTERNAL.add(new LDICColor(38,0xff800d80,0xa8510080,LDICColorProp.SOLID,"Trans Neon Orange",LDICColorHint.getHintsFromString("LEGOID 47 - Transparent Fluorescent Reddish Orange // BRICKLINKID 18 - Trans-Neon Orange // REBRICKABLEID 57 - Trans-Neon Orange")));
        // Hint lines differ in how many segments they carry. This one has two where most entries
        // have three, and the line for id 189 has one, so a getFirstHint call for a given source
        // can succeed on one colour and return null on another.
        INTERNAL.add(new LDICColor(39,0xc1dff080,0x6fb4dc80,LDICColorProp.SOLID,"Trans Very Light Blue",LDICColorHint.getHintsFromString("LEGOID 229 - Transparent Light Bluish Green // REBRICKABLEID 43 - Trans-Very Lt Blue")));
        INTERNAL.add(new LDICColor(40,0x635f5280,0x2a282380,LDICColorProp.SOLID,"Trans Black",LDICColorHint.getHintsFromString("LEGOID 111 - Transparent Brown // BRICKLINKID 13 - Trans-Black // REBRICKABLEID 40 - Trans-Black")));
        INTERNAL.add(new LDICColor(41,0x559ab780,0x32627680,LDICColorProp.SOLID,"Trans Medium Blue",LDICColorHint.getHintsFromString("LEGOID 143 - Transparent Fluorescent Blue // BRICKLINKID 74 - Trans-Medium Blue // REBRICKABLEID 143 - Trans-Medium Blue")));
        INTERNAL.add(new LDICColor(42,0xc0ff0080,0x73990080,LDICColorProp.SOLID,"Trans Neon Green",LDICColorHint.getHintsFromString("LEGOID 49 - Transparent Fluorescent Green // BRICKLINKID 16 - Trans-Neon Green // REBRICKABLEID 42 - Trans-Neon Green")));
        INTERNAL.add(new LDICColor(43,0xaee9ef80,0x59d1de80,LDICColorProp.SOLID,"Trans Light Blue",LDICColorHint.getHintsFromString("LEGOID 42 - Transparent Light Blue // BRICKLINKID 15 - Trans-Light Blue // REBRICKABLEID 41 - Trans-Light Blue")));
        INTERNAL.add(new LDICColor(44,0x96709f80,0x5f436580,LDICColorProp.SOLID,"Trans Bright Reddish Lilac",LDICColorHint.getHintsFromString("LEGOID 236 - Transparent Bright Reddish Lilac // REBRICKABLEID 236 - Trans-Light Purple")));
        INTERNAL.add(new LDICColor(45,0xfc97ac80,0xf9345b80,LDICColorProp.SOLID,"Trans Pink",LDICColorHint.getHintsFromString("LEGOID 230 - Transparent Bright Pink // BRICKLINKID 107 - Trans-Pink // REBRICKABLEID 230 - Trans-Pink")));
        INTERNAL.add(new LDICColor(46,0xf5cd2f80,0xb4920880,LDICColorProp.SOLID,"Trans Yellow",LDICColorHint.getHintsFromString("LEGOID 44 - Transparent Yellow // BRICKLINKID 19 - Trans-Yellow // REBRICKABLEID 46 - Trans-Yellow")));
        INTERNAL.add(new LDICColor(47,0xfcfcfc80,0xc9c9c980,LDICColorProp.SOLID,"Trans Clear",LDICColorHint.getHintsFromString("LEGOID 40 - Transparent // BRICKLINKID 12 - Trans-Clear // REBRICKABLEID 47 - Trans-Clear")));
        INTERNAL.add(new LDICColor(52,0xa5a5cb80,0x6464a680,LDICColorProp.SOLID,"Trans Purple",LDICColorHint.getHintsFromString("LEGOID 126 - Transparent Bright Bluish Violet // BRICKLINKID 51 - Trans-Purple // REBRICKABLEID 52 - Trans-Purple")));
        INTERNAL.add(new LDICColor(54,0xdab00080,0x755e0080,LDICColorProp.SOLID,"Trans Neon Yellow",LDICColorHint.getHintsFromString("LEGOID 157 - Transparent Fluorescent Yellow // BRICKLINKID 121 - Trans-Neon Yellow // REBRICKABLEID 54 - Trans-Neon Yellow")));
        INTERNAL.add(new LDICColor(57,0xf08f1c80,0x9e5c0a80,LDICColorProp.SOLID,"Trans Orange",LDICColorHint.getHintsFromString("LEGOID 182 - Trans Bright Orange // BRICKLINKID 98 - Trans-Orange // REBRICKABLEID 182 - Trans-Orange")));
        // First CHROME entry. Properties are interleaved through the table rather than grouped:
        // CHROME returns at ids 334 and 383 after many SOLID entries, so selecting colours by
        // property needs a full scan of the list.
        INTERNAL.add(new LDICColor(60,0x645a4cff,0x665b4dff,LDICColorProp.CHROME,"Chrome Antique Brass",LDICColorHint.getHintsFromString("LEGOID 187 - Metallic Earth Orange // BRICKLINKID 57 - Chrome Antique Brass // REBRICKABLEID 60 - Chrome Antique Brass")));
        INTERNAL.add(new LDICColor(61,0x6c96bfff,0x3d638aff,LDICColorProp.CHROME,"Chrome Blue",LDICColorHint.getHintsFromString("LEGOID 185 - Metallic Bright Blue // BRICKLINKID 52 - Chrome Blue // REBRICKABLEID 61 - Chrome Blue")));
        INTERNAL.add(new LDICColor(62,0x3cb371ff,0x226741ff,LDICColorProp.CHROME,"Chrome Green",LDICColorHint.getHintsFromString("LEGOID 147 - Metallic Dark Green // BRICKLINKID 64 - Chrome Green // REBRICKABLEID 62 - Chrome Green")));
        INTERNAL.add(new LDICColor(63,0xaa4d8eff,0x632c52ff,LDICColorProp.CHROME,"Chrome Pink",LDICColorHint.getHintsFromString("BRICKLINKID 82 - Chrome Pink // REBRICKABLEID 63 - Chrome Pink")));
        INTERNAL.add(new LDICColor(64,0x1b2a34ff,0x3d5f76ff,LDICColorProp.CHROME,"Chrome Black",LDICColorHint.getHintsFromString("BRICKLINKID 122 - Chrome Black // REBRICKABLEID 64 - Chrome Black")));
        // First RUBBER entry. It repeats both literals of a SOLID entry with another id: id 65
        // uses id 14's 0xfac80aff and 0x333333ff. Since equality goes by id, the two stay distinct
        // list members and distinct hash keys.
        INTERNAL.add(new LDICColor(65,0xfac80aff,0x333333ff,LDICColorProp.RUBBER,"Rubber Yellow",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(66,0xf5cd2f80,0xb4920880,LDICColorProp.RUBBER,"Rubber Trans Yellow",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(67,0xfcfcfc80,0xc9c9c980,LDICColorProp.RUBBER,"Rubber Trans Clear",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(68,0xfdc383ff,0x333333ff,LDICColorProp.SOLID,"Very Light Orange",LDICColorHint.getHintsFromString("LEGOID 36 - Light Yellowish Orange // BRICKLINKID 96 - Very Light Orange // REBRICKABLEID 68 - Very Light Orange")));
        INTERNAL.add(new LDICColor(69,0x8a12a8ff,0x333333ff,LDICColorProp.SOLID,"Bright Reddish Lilac",LDICColorHint.getHintsFromString("LEGOID 198 - Bright Reddish Lilac // REBRICKABLEID 69 - Light Purple")));
        INTERNAL.add(new LDICColor(70,0x5f3109ff,0x808080ff,LDICColorProp.SOLID,"Reddish Brown",LDICColorHint.getHintsFromString("LEGOID 192 - Reddish Brown // BRICKLINKID 88 - Reddish Brown // REBRICKABLEID 70 - Reddish Brown")));
        INTERNAL.add(new LDICColor(71,0x969696ff,0x333333ff,LDICColorProp.SOLID,"Light Bluish Grey",LDICColorHint.getHintsFromString("LEGOID 194 - Medium Stone Grey // BRICKLINKID 86 - Light Bluish Gray // REBRICKABLEID 71 - Light Bluish Gray")));
        INTERNAL.add(new LDICColor(72,0x646464ff,0x333333ff,LDICColorProp.SOLID,"Dark Bluish Grey",LDICColorHint.getHintsFromString("LEGOID 199 - Dark Stone Grey // BRICKLINKID 85 - Dark Bluish Gray // REBRICKABLEID 72 - Dark Bluish Gray")));
        INTERNAL.add(new LDICColor(73,0x7396c8ff,0x333333ff,LDICColorProp.SOLID,"Medium Blue",LDICColorHint.getHintsFromString("LEGOID 102 - Medium Blue // BRICKLINKID 42 - Medium Blue // REBRICKABLEID 73 - Medium Blue")));
        INTERNAL.add(new LDICColor(74,0x7fc475ff,0x333333ff,LDICColorProp.SOLID,"Medium Green",LDICColorHint.getHintsFromString("LEGOID 29 - Medium Green // BRICKLINKID 37 - Medium Green // REBRICKABLEID 74 - Medium Green")));
        INTERNAL.add(new LDICColor(76,0x635f61ff,0x898788ff,LDICColorProp.SOLID,"Speckle Dark Bluish Grey Silver",LDICColorHint.getHintsFromString("LEGOID 132 - Black Glitter // REBRICKABLEID 76 - Speckle DBGray-Silver")));
        INTERNAL.add(new LDICColor(77,0xfecccfff,0x333333ff,LDICColorProp.SOLID,"Light Pink",LDICColorHint.getHintsFromString("LEGOID 223 - Light Pink // BRICKLINKID 56 - Light Pink // REBRICKABLEID 77 - Light Pink")));
        INTERNAL.add(new LDICColor(78,0xffc995ff,0x333333ff,LDICColorProp.SOLID,"Light Flesh",LDICColorHint.getHintsFromString("LEGOID 283 - Light Nougat // BRICKLINKID 90 - Light Flesh // REBRICKABLEID 78 - Light Flesh")));
        INTERNAL.add(new LDICColor(79,0xeeeeeef0,0xbababaf0,LDICColorProp.SOLID,"Milky White",LDICColorHint.getHintsFromString("LEGOID 20 - Nature // BRICKLINKID 60 - Milky White // REBRICKABLEID 79 - Milky White")));
        // First METAL entry. METAL and PEARLESCENT entries also come back further down among SOLID
        // ones, for example METAL at 184, 186, 300 and 493 to 495.
        INTERNAL.add(new LDICColor(80,0x767676ff,0x333333ff,LDICColorProp.METAL,"Metallic Silver",LDICColorHint.getHintsFromString("LEGOID 298 / 336 - Cool Silver Drum Lacq / Silver Ink // BRICKLINKID 67 - Metallic Silver // REBRICKABLEID 80 - Metallic Silver")));
        INTERNAL.add(new LDICColor(81,0x6a7944ff,0x333333ff,LDICColorProp.METAL,"Metallic Green",LDICColorHint.getHintsFromString("LEGOID 200 - Lemon Metallic // BRICKLINKID 70 - Metallic Green // REBRICKABLEID 81 - Metallic Green")));
        INTERNAL.add(new LDICColor(82,0xdbac34ff,0x333333ff,LDICColorProp.METAL,"Metallic Gold",LDICColorHint.getHintsFromString("LEGOID 299 / 335 - Warm Gold Drum Lacq / Gold Ink // BRICKLINKID 65 - Metallic Gold // REBRICKABLEID 82 - Metallic Gold")));
        INTERNAL.add(new LDICColor(83,0x0a1327ff,0x333333ff,LDICColorProp.METAL,"Metallic Black",LDICColorHint.getHintsFromString("LEGOID 149 - Metallic Black // REBRICKABLEID 148 - Pearl Dark Gray")));
        INTERNAL.add(new LDICColor(84,0xaa7d55ff,0x333333ff,LDICColorProp.SOLID,"Medium Dark Flesh",LDICColorHint.getHintsFromString("LEGOID 312 - Medium Nougat // BRICKLINKID 150 - Medium Dark Flesh // REBRICKABLEID 84 - Medium Dark Flesh")));
        INTERNAL.add(new LDICColor(85,0x441a91ff,0x333333ff,LDICColorProp.SOLID,"Medium Lilac",LDICColorHint.getHintsFromString("LEGOID 268 - Medium Lilac // REBRICKABLEID 85 - Dark Purple")));
        INTERNAL.add(new LDICColor(86,0xad6140ff,0x333333ff,LDICColorProp.SOLID,"Dark Flesh",LDICColorHint.getHintsFromString("LEGOID 128 - Dark Nougat // BRICKLINKID 91 - Dark Flesh // REBRICKABLEID 86 - Dark Flesh")));
        INTERNAL.add(new LDICColor(87,0x6d6e5cff,0x333333ff,LDICColorProp.METAL,"Metallic Dark Grey",LDICColorHint.getHintsFromString("LEGOID 337 - Titanium // REBRICKABLEID 148 - Pearl Dark Gray")));
        INTERNAL.add(new LDICColor(89,0x1c58a7ff,0x333333ff,LDICColorProp.SOLID,"Blue Violet",LDICColorHint.getHintsFromString("LEGOID 195 - Medium Royal Blue // BRICKLINKID 97 - Blue-Violet // REBRICKABLEID 89 - Royal Blue")));
        INTERNAL.add(new LDICColor(92,0xbb805aff,0x333333ff,LDICColorProp.SOLID,"Flesh",LDICColorHint.getHintsFromString("LEGOID 18 - Nougat // BRICKLINKID 28 - Flesh // REBRICKABLEID 92 - Flesh")));
        INTERNAL.add(new LDICColor(100,0xf9b7a5ff,0x333333ff,LDICColorProp.SOLID,"Light Salmon",LDICColorHint.getHintsFromString("LEGOID 100 - Light Red // BRICKLINKID 26 - Light Salmon // REBRICKABLEID 100 - Light Salmon")));
        INTERNAL.add(new LDICColor(110,0x26469aff,0x333333ff,LDICColorProp.SOLID,"Violet",LDICColorHint.getHintsFromString("LEGOID 110 - Bright Bluish Violet // BRICKLINKID 43 - Violet // REBRICKABLEID 110 - Violet")));
        INTERNAL.add(new LDICColor(112,0x4861acff,0x333333ff,LDICColorProp.SOLID,"Medium Violet",LDICColorHint.getHintsFromString("LEGOID 112 - Medium Bluish Violet // BRICKLINKID 73 - Medium Violet // REBRICKABLEID 112 / 1001 - Blue-Violet / Medium Violet")));
        INTERNAL.add(new LDICColor(114,0xdf669580,0xb9275f80,LDICColorProp.SOLID,"Glitter Trans Dark Pink",LDICColorHint.getHintsFromString("LEGOID 114 - Tr. Medium Reddish-Violet w. Glitter 2% // BRICKLINKID 100 - Glitter Trans-Dark Pink // REBRICKABLEID 114 - Glitter Trans-Dark Pink")));
        INTERNAL.add(new LDICColor(115,0xb7d425ff,0x333333ff,LDICColorProp.SOLID,"Medium Lime",LDICColorHint.getHintsFromString("LEGOID 115 - Medium Yellowish Green // BRICKLINKID 76 - Medium Lime // REBRICKABLEID 115 - Medium Lime")));
        INTERNAL.add(new LDICColor(117,0xeeeeee80,0xbababa80,LDICColorProp.SOLID,"Glitter Trans Clear",LDICColorHint.getHintsFromString("LEGOID 117 - Transparent Glitter // BRICKLINKID 101 - Glitter Trans-Clear // REBRICKABLEID 117 - Glitter Trans-Clear")));
        INTERNAL.add(new LDICColor(118,0x9cd6ccff,0x333333ff,LDICColorProp.SOLID,"Aqua",LDICColorHint.getHintsFromString("LEGOID 118 - Light Bluish Green // BRICKLINKID 41 - Aqua // REBRICKABLEID 118 - Aqua")));
        INTERNAL.add(new LDICColor(120,0xdeea92ff,0x333333ff,LDICColorProp.SOLID,"Light Lime",LDICColorHint.getHintsFromString("LEGOID 120 - Light Yellowish Green // BRICKLINKID 35 - Light Lime // REBRICKABLEID 120 - Light Lime")));
        INTERNAL.add(new LDICColor(125,0xf9a777ff,0x333333ff,LDICColorProp.SOLID,"Light Orange",LDICColorHint.getHintsFromString("LEGOID 125 - Light Orange // BRICKLINKID 32 - Light Orange // REBRICKABLEID 125 - Light Orange")));
        // Id 128 repeats id 86's face value 0xad6140ff with the same SOLID property, yet the two
        // compare unequal because only the id counts. A search by face value therefore can find
        // more than one entry.
        INTERNAL.add(new LDICColor(128,0xad6140ff,0x333333ff,LDICColorProp.SOLID,"Dark Nougat",LDICColorHint.getHintsFromString("LEGOID 128 - Dark Nougat // REBRICKABLEID 366 - Earth Orange")));
        // First PEARLESCENT entry. Its run mixes with a SOLID entry at 151 and METAL entries at
        // 184 and 186, so the property order is not a sorting key for this table.
        INTERNAL.add(new LDICColor(134,0x764d3bff,0x333333ff,LDICColorProp.PEARLESCENT,"Copper",LDICColorHint.getHintsFromString("LEGOID 139 - Copper // BRICKLINKID 84 - Copper // REBRICKABLEID 134 - Copper")));
        INTERNAL.add(new LDICColor(135,0xa0a0a0ff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl Light Grey",LDICColorHint.getHintsFromString("LEGOID 179 / 296 / 131 / 315 - Silver Flip-flop / Cool Silver / Silver / Silver Metallic // BRICKLINKID 66 - Pearl Light Gray // REBRICKABLEID 135 - Pearl Light Gray")));
        INTERNAL.add(new LDICColor(137,0x5b7590ff,0x333333ff,LDICColorProp.PEARLESCENT,"Metal Blue",LDICColorHint.getHintsFromString("LEGOID 145 - Sand Blue Metallic // BRICKLINKID 78 - Metal Blue // REBRICKABLEID 137 - Metal Blue")));
        INTERNAL.add(new LDICColor(142,0xdeac66ff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl Light Gold",LDICColorHint.getHintsFromString("LEGOID 127 - Gold // BRICKLINKID 61 - Pearl Light Gold // REBRICKABLEID 142 - Pearl Light Gold")));
        INTERNAL.add(new LDICColor(148,0x484d48ff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl Dark Grey",LDICColorHint.getHintsFromString("LEGOID 148 - Metallic Dark Grey // BRICKLINKID 77 - Pearl Dark Gray // REBRICKABLEID 148 - Pearl Dark Gray")));
        INTERNAL.add(new LDICColor(150,0x989b99ff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl Very Light Grey",LDICColorHint.getHintsFromString("LEGOID 150 - Metallic Light Grey // BRICKLINKID 119 - Pearl Very Light Gray // REBRICKABLEID 150 - Pearl Very Light Gray")));
        INTERNAL.add(new LDICColor(151,0xc8c8c8ff,0x333333ff,LDICColorProp.SOLID,"Very Light Bluish Grey",LDICColorHint.getHintsFromString("LEGOID 208 - Light Stone Grey // BRICKLINKID 99 - Very Light Bluish Gray // REBRICKABLEID 151 - Very Light Bluish Gray")));
        INTERNAL.add(new LDICColor(178,0x83724fff,0x333333ff,LDICColorProp.PEARLESCENT,"Flat Dark Gold",LDICColorHint.getHintsFromString("LEGOID 147 - Metallic Sand Yellow // BRICKLINKID 81 - Flat Dark Gold // REBRICKABLEID 178 - Flat Dark Gold")));
        INTERNAL.add(new LDICColor(179,0x898788ff,0x333333ff,LDICColorProp.PEARLESCENT,"Flat Silver",LDICColorHint.getHintsFromString("LEGOID 131 - Silver // BRICKLINKID 95 - Flat Silver // REBRICKABLEID 179 - Flat Silver")));
        INTERNAL.add(new LDICColor(183,0xf6f2dfff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl White",LDICColorHint.getHintsFromString("LEGOID 183 - Metallic White // BRICKLINKID 83 - Pearl White // REBRICKABLEID 183 - Pearl White")));
        INTERNAL.add(new LDICColor(184,0xd60026ff,0x333333ff,LDICColorProp.METAL,"Metallic Bright Red",LDICColorHint.getHintsFromString("LEGOID 184 - Metallic Bright Red // REBRICKABLEID 4 - Red")));
        INTERNAL.add(new LDICColor(186,0x008e3cff,0x333333ff,LDICColorProp.METAL,"Metallic Dark Green",LDICColorHint.getHintsFromString("LEGOID 186 - Metallic Dark Green // REBRICKABLEID 2 - Green")));
        INTERNAL.add(new LDICColor(189,0xac8247ff,0x333333ff,LDICColorProp.PEARLESCENT,"Reddish Gold",LDICColorHint.getHintsFromString("LEGOID 189 - Reddish Gold")));
        INTERNAL.add(new LDICColor(191,0xfcac00ff,0x333333ff,LDICColorProp.SOLID,"Bright Light Orange",LDICColorHint.getHintsFromString("LEGOID 191 - Flame Yellowish Orange // BRICKLINKID 110 - Bright Light Orange // REBRICKABLEID 191 - Bright Light Orange")));
        INTERNAL.add(new LDICColor(212,0x9dc3f7ff,0x333333ff,LDICColorProp.SOLID,"Bright Light Blue",LDICColorHint.getHintsFromString("LEGOID 212 - Light Royal Blue // BRICKLINKID 105 - Bright Light Blue // REBRICKABLEID 212 - Bright Light Blue")));
        INTERNAL.add(new LDICColor(216,0x872b17ff,0x333333ff,LDICColorProp.SOLID,"Rust",LDICColorHint.getHintsFromString("LEGOID 216 - Rust // BRICKLINKID 27 - Rust // REBRICKABLEID 216 - Rust")));
        INTERNAL.add(new LDICColor(218,0x8e5597ff,0x333333ff,LDICColorProp.SOLID,"Reddish Lilac",LDICColorHint.getHintsFromString("LEGOID 218 - Reddish Lilac // REBRICKABLEID 1007 - Reddish Lilac")));
        INTERNAL.add(new LDICColor(219,0x564e9dff,0x333333ff,LDICColorProp.SOLID,"Lilac",LDICColorHint.getHintsFromString("LEGOID 219 - Lilac // REBRICKABLEID 1001 - Medium Violet")));
        INTERNAL.add(new LDICColor(226,0xffec6cff,0x333333ff,LDICColorProp.SOLID,"Bright Light Yellow",LDICColorHint.getHintsFromString("LEGOID 226 - Cool Yellow // BRICKLINKID 103 - Bright Light Yellow // REBRICKABLEID 226 - Bright Light Yellow")));
        INTERNAL.add(new LDICColor(231,0xfcb76d80,0xfa860a80,LDICColorProp.SOLID,"Trans Bright Light Orange",LDICColorHint.getHintsFromString("LEGOID 231 - Transparent Flame Yellowish Orange // REBRICKABLEID 1004 - Trans Flame Yellowish Orange")));
        INTERNAL.add(new LDICColor(232,0x77c9d8ff,0x333333ff,LDICColorProp.SOLID,"Sky Blue",LDICColorHint.getHintsFromString("LEGOID 232 - Dove Blue // BRICKLINKID 87 - Sky Blue // REBRICKABLEID 232 - Sky Blue")));
        INTERNAL.add(new LDICColor(234,0xfbe89080,0xf7d22b80,LDICColorProp.SOLID,"Trans Fire Yellow",LDICColorHint.getHintsFromString("LEGOID 234 - Transparent Fire Yellow")));
        // Ids jump from 234 to 256 here and from 511 to 10002 further down. The highest id, 10484,
        // is far above the number of entries, so an array indexed directly by id would need 10485
        // slots, most of them empty.
        INTERNAL.add(new LDICColor(256,0x1b2a34ff,0x808080ff,LDICColorProp.RUBBER,"Rubber Black",LDICColorHint.getHintsFromString("REBRICKABLEID 0 - Black")));
        INTERNAL.add(new LDICColor(272,0x19325aff,0x333333ff,LDICColorProp.SOLID,"Dark Blue",LDICColorHint.getHintsFromString("LEGOID 140 - Earth Blue // BRICKLINKID 63 - Dark Blue // REBRICKABLEID 272 - Dark Blue")));
        INTERNAL.add(new LDICColor(273,0x1e5aa8ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Blue",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(284,0xc281a580,0x94477180,LDICColorProp.SOLID,"Trans Reddish Lilac",LDICColorHint.getHintsFromString("LEGOID 284 - Transparent Reddish Lilac // REBRICKABLEID 236 - Trans-Light Purple")));
        INTERNAL.add(new LDICColor(285,0x7dc29180,0x46955d80,LDICColorProp.SOLID,"Trans Light Green",LDICColorHint.getHintsFromString("LEGOID 285 - Transparent Light Green // BRICKLINKID 221 - Trans-Light Green")));
        INTERNAL.add(new LDICColor(288,0x00451aff,0x808080ff,LDICColorProp.SOLID,"Dark Green",LDICColorHint.getHintsFromString("LEGOID 141 - Earth Green // BRICKLINKID 80 - Dark Green // REBRICKABLEID 288 - Dark Green")));
        INTERNAL.add(new LDICColor(293,0x6babe480,0x247bc680,LDICColorProp.SOLID,"Trans Light Blue Violet",LDICColorHint.getHintsFromString("LEGOID 293 - Transparent Light Royal Blue // REBRICKABLEID 1006 - Trans Light Royal Blue")));
        INTERNAL.add(new LDICColor(294,0xbdc6adf0,0x8d9d72f0,LDICColorProp.SOLID,"Glow In Dark Trans",LDICColorHint.getHintsFromString("LEGOID 50 - Phosphorescent White // BRICKLINKID 118 - Glow In Dark Trans // REBRICKABLEID 294 - Glow In Dark Trans")));
        INTERNAL.add(new LDICColor(295,0xff94c2ff,0x333333ff,LDICColorProp.SOLID,"Flamingo Pink",LDICColorHint.getHintsFromString("LEGOID 295 - Flamingo Pink")));
        INTERNAL.add(new LDICColor(297,0xaa7f2eff,0x333333ff,LDICColorProp.PEARLESCENT,"Pearl Gold",LDICColorHint.getHintsFromString("LEGOID 297 - Warm Gold // BRICKLINKID 115 - Pearl Gold // REBRICKABLEID 297 - Pearl Gold")));
        INTERNAL.add(new LDICColor(300,0xc27f53ff,0x333333ff,LDICColorProp.METAL,"Metallic Copper",LDICColorHint.getHintsFromString("LEGOID 300 / 334 - Copper Drum Lacq / Copper Ink")));
        INTERNAL.add(new LDICColor(302,0xaee9ef80,0x59d1de80,LDICColorProp.SOLID,"Glitter Trans Light Blue",LDICColorHint.getHintsFromString("LEGOID 129 - Tr. Bright Bluish Violet w. Glitter 2% // BRICKLINKID 162 - Glitter Trans-Light Blue // REBRICKABLEID 1003 - Glitter Trans-Light Blue")));
        INTERNAL.add(new LDICColor(308,0x352100ff,0x808080ff,LDICColorProp.SOLID,"Dark Brown",LDICColorHint.getHintsFromString("LEGOID 308 - Dark Brown // BRICKLINKID 120 - Dark Brown // REBRICKABLEID 308 - Dark Brown")));
        INTERNAL.add(new LDICColor(313,0xabd9ffff,0x333333ff,LDICColorProp.SOLID,"Maersk Blue",LDICColorHint.getHintsFromString("LEGOID 11 - Pastel Blue // BRICKLINKID 72 - Maersk Blue // REBRICKABLEID 313 - Maersk Blue")));
        INTERNAL.add(new LDICColor(320,0x720012ff,0x333333ff,LDICColorProp.SOLID,"Dark Red",LDICColorHint.getHintsFromString("LEGOID 154 - New Dark Red // BRICKLINKID 59 - Dark Red // REBRICKABLEID 320 - Dark Red")));
        INTERNAL.add(new LDICColor(321,0x469bc3ff,0x333333ff,LDICColorProp.SOLID,"Dark Azure",LDICColorHint.getHintsFromString("LEGOID 321 - Dark Azur // BRICKLINKID 153 - Dark Azure // REBRICKABLEID 321 - Dark Azure")));
        INTERNAL.add(new LDICColor(322,0x68c3e2ff,0x333333ff,LDICColorProp.SOLID,"Medium Azure",LDICColorHint.getHintsFromString("LEGOID 322 - Medium Azur // BRICKLINKID 156 - Medium Azure // REBRICKABLEID 322 - Medium Azure")));
        INTERNAL.add(new LDICColor(323,0xd3f2eaff,0x333333ff,LDICColorProp.SOLID,"Light Aqua",LDICColorHint.getHintsFromString("LEGOID 323 - Aqua // BRICKLINKID 152 - Light Aqua // REBRICKABLEID 323 - Light Aqua")));
        INTERNAL.add(new LDICColor(324,0xb40000ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Red",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(326,0xe2f99aff,0x333333ff,LDICColorProp.SOLID,"Yellowish Green",LDICColorHint.getHintsFromString("LEGOID 326 - Spring Yellowish Green // BRICKLINKID 158 - Yellowish Green")));
        INTERNAL.add(new LDICColor(329,0xf5f3d7f0,0xe0da85f0,LDICColorProp.SOLID,"Glow In Dark White",LDICColorHint.getHintsFromString("LEGOID 329 - White Glow // BRICKLINKID 159 - Glow In Dark White // REBRICKABLEID 1000 - Glow in Dark White")));
        INTERNAL.add(new LDICColor(330,0x77774eff,0x333333ff,LDICColorProp.SOLID,"Olive Green",LDICColorHint.getHintsFromString("LEGOID 330 - Olive Green // BRICKLINKID 155 - Olive Green // REBRICKABLEID 326 - Olive Green")));
        INTERNAL.add(new LDICColor(334,0xdfc176ff,0xc2982eff,LDICColorProp.CHROME,"Chrome Gold",LDICColorHint.getHintsFromString("LEGOID 310 - Metalized Gold // BRICKLINKID 21 - Chrome Gold // REBRICKABLEID 334 - Chrome Gold")));
        INTERNAL.add(new LDICColor(335,0x88605eff,0x333333ff,LDICColorProp.SOLID,"Sand Red",LDICColorHint.getHintsFromString("LEGOID 153 - Sand Red // BRICKLINKID 58 - Sand Red // REBRICKABLEID 335 - Sand Red")));
        INTERNAL.add(new LDICColor(339,0xc0ff0080,0x73990080,LDICColorProp.SOLID,"Glitter Trans Neon Green",LDICColorHint.getHintsFromString("BRICKLINKID 163 - Glitter Trans-Neon Green // REBRICKABLEID 1002 - Glitter Trans-Neon Green")));
        INTERNAL.add(new LDICColor(350,0xd67923ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Orange",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(351,0xf785b1ff,0x333333ff,LDICColorProp.SOLID,"Medium Dark Pink",LDICColorHint.getHintsFromString("LEGOID 16 - Pink // BRICKLINKID 94 - Medium Dark Pink // REBRICKABLEID 351 - Medium Dark Pink")));
        INTERNAL.add(new LDICColor(353,0xff6d77ff,0x333333ff,LDICColorProp.SOLID,"Coral",LDICColorHint.getHintsFromString("LEGOID 353 - Vibrant Coral // BRICKLINKID 220 - Coral // REBRICKABLEID 1050 - Coral")));
        INTERNAL.add(new LDICColor(366,0xd86d2cff,0x333333ff,LDICColorProp.SOLID,"Earth Orange",LDICColorHint.getHintsFromString("LEGOID 12 - Light Orange Brown // BRICKLINKID 29 - Earth Orange // REBRICKABLEID 366 - Earth Orange")));
        INTERNAL.add(new LDICColor(373,0x75657dff,0x333333ff,LDICColorProp.SOLID,"Sand Purple",LDICColorHint.getHintsFromString("LEGOID 136 - Sand Violet // BRICKLINKID 54 - Sand Purple // REBRICKABLEID 373 - Sand Purple")));
        INTERNAL.add(new LDICColor(375,0x8a928dff,0x333333ff,LDICColorProp.RUBBER,"Rubber Light Grey",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(378,0x708e7cff,0x333333ff,LDICColorProp.SOLID,"Sand Green",LDICColorHint.getHintsFromString("LEGOID 151 - Sand Green // BRICKLINKID 48 - Sand Green // REBRICKABLEID 378 - Sand Green")));
        INTERNAL.add(new LDICColor(379,0x70819aff,0x333333ff,LDICColorProp.SOLID,"Sand Blue",LDICColorHint.getHintsFromString("LEGOID 135 - Sand Blue // BRICKLINKID 55 - Sand Blue // REBRICKABLEID 379 - Sand Blue")));
        INTERNAL.add(new LDICColor(383,0xcececeff,0x9c9c9cff,LDICColorProp.CHROME,"Chrome Silver",LDICColorHint.getHintsFromString("LEGOID 309 - Metalized Silver // BRICKLINKID 22 - Chrome Silver // REBRICKABLEID 383 - Chrome Silver")));
        INTERNAL.add(new LDICColor(406,0x19325aff,0x333333ff,LDICColorProp.RUBBER,"Rubber Dark Blue",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(449,0x671f81ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Purple",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(450,0xd27744ff,0x333333ff,LDICColorProp.SOLID,"Fabuland Brown",LDICColorHint.getHintsFromString("LEGOID 4 - Brick Red // BRICKLINKID 106 - Fabuland Brown // REBRICKABLEID 450 - Fabuland Brown")));
        INTERNAL.add(new LDICColor(462,0xf58624ff,0x333333ff,LDICColorProp.SOLID,"Medium Orange",LDICColorHint.getHintsFromString("LEGOID 105 - Bright Yellowish Orange // BRICKLINKID 31 - Medium Orange // REBRICKABLEID 462 - Medium Orange")));
        INTERNAL.add(new LDICColor(484,0x91501cff,0x333333ff,LDICColorProp.SOLID,"Dark Orange",LDICColorHint.getHintsFromString("LEGOID 38 - Dark Orange // BRICKLINKID 68 - Dark Orange // REBRICKABLEID 484 - Dark Orange")));
        INTERNAL.add(new LDICColor(490,0xa5ca18ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Lime",LDICColorHint.getHintsFromString("")));
        // A METAL entry whose hint line has a single segment. The next two METAL entries, ids 494
        // and 495, pass an empty hint line instead, so the form of the hint line varies even
        // within one property.
        INTERNAL.add(new LDICColor(493,0x656761ff,0x333333ff,LDICColorProp.METAL,"Magnet",LDICColorHint.getHintsFromString("LEGOID 109 - Black IR")));
        INTERNAL.add(new LDICColor(494,0xd0d0d0ff,0x333333ff,LDICColorProp.METAL,"Electric Contact Alloy",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(495,0xae7a59ff,0x333333ff,LDICColorProp.METAL,"Electric Contact Copper",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(496,0x969696ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Light Bluish Grey",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(503,0xbcb4a5ff,0x333333ff,LDICColorProp.SOLID,"Very Light Grey",LDICColorHint.getHintsFromString("LEGOID 103 - Light Grey // BRICKLINKID 49 - Very Light Gray // REBRICKABLEID 503 - Very Light Gray")));
        INTERNAL.add(new LDICColor(504,0x898788ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Flat Silver",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(507,0xfa9c1cff,0x333333ff,LDICColorProp.SOLID,"Light Orange Brown",LDICColorHint.getHintsFromString("LEGOID 12 - Light Orange Brown")));
        INTERNAL.add(new LDICColor(508,0xff8014ff,0x333333ff,LDICColorProp.SOLID,"Fabuland Red",LDICColorHint.getHintsFromString("LEGOID 13 - Red Orange")));
        INTERNAL.add(new LDICColor(509,0xcf8a47ff,0x333333ff,LDICColorProp.SOLID,"Fabuland Orange",LDICColorHint.getHintsFromString("LEGOID 19 - Light Brown // BRICKLINKID 160 - Fabuland Orange")));
        INTERNAL.add(new LDICColor(510,0x78fc78ff,0x333333ff,LDICColorProp.SOLID,"Fabuland Pastel Green",LDICColorHint.getHintsFromString("LEGOID 14 - Pastel Green")));
        INTERNAL.add(new LDICColor(511,0xf4f4f4ff,0x333333ff,LDICColorProp.RUBBER,"Rubber White",LDICColorHint.getHintsFromString("")));
        // From id 10002 upward, every entry is RUBBER except 10047. Most of them repeat the face
        // value of the entry 10000 below, for example 10026 and 26 both use 0x901f76ff. They are
        // still separate colours to equals and hashCode.
        INTERNAL.add(new LDICColor(10002,0x58ab41ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Bright Green",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10026,0x901f76ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Magenta",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10030,0xa06eb9ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Medium Lavender",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10031,0xcda4deff,0x333333ff,LDICColorProp.RUBBER,"Rubber Lavender",LDICColorHint.getHintsFromString("")));
        // The only SOLID entry above id 511, and one whose face and edge literals are identical.
        // Both start with ff, so as ints they are negative, like most of the face values in the
        // table.
        INTERNAL.add(new LDICColor(10047,0xffffff10,0xffffff10,LDICColorProp.SOLID,"Trans Sticker",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10070,0x5f3109ff,0x808080ff,LDICColorProp.RUBBER,"Rubber Reddish Brown",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10226,0xffec6cff,0x333333ff,LDICColorProp.RUBBER,"Rubber Bright Light Yellow",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10308,0x352100ff,0x808080ff,LDICColorProp.RUBBER,"Rubber Dark Brown",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10320,0x720012ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Dark Red",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10321,0x469bc3ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Dark Azure",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10322,0x68c3e2ff,0x333333ff,LDICColorProp.RUBBER,"Rubber Medium Azure",LDICColorHint.getHintsFromString("")));
        INTERNAL.add(new LDICColor(10323,0xd3f2eaff,0x333333ff,LDICColorProp.RUBBER,"Rubber Light Aqua",LDICColorHint.getHintsFromString("")));
        // Last and highest id. New entries keep the table in ascending id order only if they are
        // added here with a larger id; one inserted elsewhere or with a smaller id would break
        // that order for any caller scanning by id.
        INTERNAL.add(new LDICColor(10484,0x91501cff,0x333333ff,LDICColorProp.RUBBER,"Rubber Dark Orange",LDICColorHint.getHintsFromString("")));
        
        // Returns the cached ArrayList itself, typed as List, not a copy or a read-only view, so
        // the first caller gets the same object as every later one.
        return INTERNAL;
    }

}
