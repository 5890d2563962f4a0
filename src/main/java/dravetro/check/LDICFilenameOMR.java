/*
 * Checks that a model's file name and the FILE names of its main part and sub-parts follow the set
 * naming form "set-optqual - name". The constructor does all the work once: it picks the name to
 * test and matches it against VALID_FILENAME_PATTERN. It then validates the set id and optional
 * qualifier, compares each FILE name with the derived prefix, and collects rename targets. The
 * getters only return the stored results, and the single fix replays the collected renames through
 * LDrawEdit.renamePart.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

/**
 * Check that filename is valid.
 */
public class LDICFilenameOMR extends LDICheck {
  /**
   * Group 1 is the set id, group 2 the optional qualifier with its leading dash, and group 3 the
   * rest, so "10246-2 - Detectives Office.mpd" gives "10246", "-2" and "Detectives Office.mpd";
   * the id cannot hold a dash, so the first dash always starts the qualifier.
   */
  private static final Pattern VALID_FILENAME_PATTERN =
      Pattern.compile("^([a-z0-9]+)(-[a-z0-9]+)? - (.*)", Pattern.CASE_INSENSITIVE);
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Pairs a part with the full new FILE name the rename fix will give it.
   */
  private static class RenameInfo {
    private LDrawPart part;
    private String to;

    private RenameInfo(LDrawPart ipart, String ito) {
      part = ipart;
      to = ito;
    }
  };

  /**
   * Create new state of object and run all checks.
   */
  public LDICFilenameOMR(LDIContext ctx, LDrawPart part) {
    StringBuffer lrsb = new StringBuffer();
    String chkFilename;
    boolean plainLdr = false;
    solver = new ArrayList<>();

    if (part.loadedFromFilename == null) {
      // loaded from buffer; without a FILE name the empty name fails the pattern below
      chkFilename = part.givenFilename != null ? part.givenFilename : "";
    } else {
      // Only the leaf name is matched, so directories in the load path cannot break the pattern.
      chkFilename = getLeafFilename(part.loadedFromFilename);
      // can be mpd
      if (!chkFilename.toLowerCase().endsWith(".mpd")) {
        // Any loaded name not ending in .mpd gets at least a hint, even a .dat name with no
        // sub-parts, which adds no message line.
        resState = LDICheckState.HINT;
        if (part.givenFilename != null
            || (part.subParts != null && part.subParts.size() > 0)) {
          // looks like mpd, should have mpd setting
          lrsb.append("file has sub-parts but filename does not end with .mpd\n");
        } else {
          // ordinary part can be under .ldr or .dat namespace
          if (chkFilename.toLowerCase().endsWith(".ldr")) {
            // skip further filechecks
            lrsb.append("filename ends with .ldr, skipping sub-filename checks\n");
            // With plainLdr set, the name is still matched against the pattern, but no FILE name
            // is compared with the prefix.
            plainLdr = true;
          }
        }
      }
    }

    Matcher matcher = VALID_FILENAME_PATTERN.matcher(chkFilename);
    if (!matcher.matches()) {
      resShort = "error: filename does not comply with OMR naming\n";
      lrsb.append("filename \"" + chkFilename + "\" is not in OMR-format "
          + "(set-optqual - name.mpd), skip further name tests\n");
      resState = LDICheckState.ERROR;

      solver.add(new LDICheckSolveHint("OMR name", "Filenames must be in format \"set-optqual - "
          + "name.mpd\" like \"10246 - Detectives Office.mpd\""));
    } else {
      // check set id
      String setId = matcher.group(1);
      try {
        // Used only for its exception: letters in the id, or digits beyond the int range such as
        // "99999999999", both give the hint.
        Integer.parseInt(setId);
      } catch (NumberFormatException e) {
        lrsb.append("hint: set id \"" + setId + "\" contains non-numeric chars, which is very "
            + "unlikely\n");
        resState = resState.combine(LDICheckState.HINT);
      }

      // try optional qualifier
      String optQualStr = matcher.group(2);
      if (optQualStr != null && optQualStr.length() > 1) {
        optQualStr = optQualStr.substring(1);
        try {
          int optQual = Integer.parseInt(optQualStr);
          // A qualifier that parses to zero, such as "-0" or "-00", is an error, while one parsing
          // to 1, such as "-01", is only a hint; other numbers pass.
          if (optQual == 0) {
            lrsb.append("optional qualifier is 0 (use only if it is greater than 1)\n");
            resState = LDICheckState.ERROR;
          } else if (optQual == 1) {
            lrsb.append("hint: optional qualifier is 1 (use only if it is greater than 1)\n");
            resState = resState.combine(LDICheckState.HINT);
          }
        } catch (NumberFormatException e) {
          lrsb.append("optional qualifier \"" + optQualStr + "\" contains non-numeric chars\n");
          resState = LDICheckState.ERROR;
        }
        // The prefix keeps the qualifier text as typed, so "10246-02 - X.mpd" requires sub-files
        // to start with "10246-02 - ".
        setId = setId + "-" + optQualStr;
      }

      // check filenames in file/subparts
      ArrayList<RenameInfo> rename = new ArrayList<>();

      if (!plainLdr) {
        String prefix = setId + " - ";
        // The main part is checked as well, so a main header without a FILE name is reported as
        // missing.
        doCheckFilenameOMR(part, prefix, lrsb, rename);

        if (part.subParts != null) {
          for (LDrawPart sb : part.subParts) {
            doCheckFilenameOMR(sb, prefix, lrsb, rename);
          }
        }
      }

      if (resState == LDICheckState.OK) {
        resShort = "  ok : all filenames comply with OMR naming\n";
      } else if (resState == LDICheckState.HINT) {
        resShort = " hint: maybe at least one filename could be optimized\n";
      } else {
        resShort = "error: at least one (sub)filename does not comply with OMR naming\n";
      }
      // The rename fix replaces the solver list, which in this branch is still empty, so no hint
      // is lost.
      if (rename.size() > 0) {
        // insert fix
        solver = new ArrayList<>();
        solver.add(new LDICheckSolveFix("Rename", "Rename " + rename.size() + " filenames") {
          @Override
          public int fix() {
            int cnt = 0;

            for (RenameInfo ri : rename) {
              cnt += LDrawEdit.renamePart(ri.part, ri.to, true);
            }

            return cnt;
          }
        });
      }
    }

    resLong = lrsb.toString();
  }

  @Override
  public LDICheckState getState() {
    return resState;
  }

  @Override
  public String getShortResult() {
    return resShort;
  }

  @Override
  public String getLongResult() {
    return resLong;
  }

  @Override
  public List<LDICheckSolve> getSolver() {
    return solver;
  }

  private void doCheckFilenameOMR(LDrawPart sb, String prefix, StringBuffer lrsb,
      ArrayList<RenameInfo> rename) {
    String filename = sb.givenFilename;
    if (filename == null) {
      lrsb.append("missing filename\n");
      resState = LDICheckState.ERROR;
      // can not be renamed
      return;
    }
    String lcf = filename.toLowerCase();

    // OMR could also use other suffixes, but let's assume .ldr and .dat
    if (!lcf.endsWith(".ldr") && !lcf.endsWith(".dat")) {
      // A wrong suffix alone is only reported and adds no rename entry.
      lrsb.append("filename " + filename + " does not end with .dat or .ldr\n");
      resState = LDICheckState.ERROR;
    }

    // subnames should start with set id - or alternative style
    // id must match, but additional stuff after the " - " can (only) be checked
    // by human
    if (!filename.startsWith(prefix)) {
      // The prefix test is case-sensitive, and the proposed name just prepends the prefix, so
      // "house.ldr" under "10246 - " becomes "10246 - house.ldr".
      lrsb.append("filename " + filename
          + " does not start with parent OMR prefix \"" + prefix + "\"\n");
      resState = LDICheckState.ERROR;
      rename.add(new RenameInfo(sb, prefix + filename));
    }
  }

  /**
   * Backslashes become slashes only to find the last separator; the replacement keeps the length,
   * so the index cuts the original string, and "C:\models\a.mpd" gives "a.mpd".
   */
  private String getLeafFilename(String filename) {
    // loadedFilename can contain absolute path, loaded from filesystem
    // get leaf part
    int lastSlash = filename.replace('\\', '/').lastIndexOf('/');
    if (lastSlash < 0) {
      return filename;
    }
    return filename.substring(lastSlash + 1);
  }
}
