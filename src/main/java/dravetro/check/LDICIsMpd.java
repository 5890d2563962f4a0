package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

/**
 * Check that mpd ending goes with FILE File Declaration.
 */
public class LDICIsMpd extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICIsMpd(LDIContext ctx, LDrawPart part) {
    StringBuffer lrsb = new StringBuffer();
    // The load path is preferred over the FILE name. A full path is fine because only the suffix
    // is tested.
    String chkFilename = part.loadedFromFilename != null
                       ? part.loadedFromFilename
                       : part.givenFilename;

    solver = new ArrayList<>();

    // mpd should have original file name..
    if (!chkFilename.toLowerCase().endsWith(".mpd")) {
      // A hint suffices for a plain single-part file. Below, it is raised to ERROR when the file
      // carries a FILE name or sub-parts.
      resState = LDICheckState.HINT;
      resShort = " hint: filename does not end with .mpd\n";
      lrsb.append("filename does not end with .mpd, which is very unlikely for OMR files\n");
      solver.add(new LDICheckSolveHint("Rename file", "Please rename the file to have .mpd ending"));

      // this leads to some OMR inconsistency, but tool should be able to handle this
      if (part.givenFilename == null
          && (part.subParts == null || part.subParts.size() <= 0)) {
        // only plain ldr file, nothing more to report
      } else {
        // looks like mpd, should have mpd setting
        resState = LDICheckState.ERROR;
        resShort = "error: file contains sub-parts, but filename does not end with .mpd\n";
        lrsb.append("file has sub-parts but filename does not end with .mpd\n");
      }
    } else {
      if (part.givenFilename == null) {
        // The extension says mpd, but the main model lacks the FILE line that an mpd main part
        // needs.
        resState = LDICheckState.WARN;
        resShort = " warn: rename file to .mpd\n";
        lrsb.append("filename ends with .mpd, but main model header has no FILE attribute\n");

        solver.add(new LDICheckSolveFix("Insert FILE", "Insert FILE attribute in header") {
          @Override
          public int fix() {
            // get part name
            String targetname = part.givenName;
            // Without a part name, the leaf of the load path or FILE name is used.
            if (targetname == null || targetname.length() == 0) {
              // use filename
              targetname = getLeafFilename(chkFilename);
            }
            // A dot counts as an extension only within the last four chars and not at index 0. For
            // example, "Office.mpd" becomes "Office", while "v1.2 Model" and ".hidden" stay
            // unchanged before ".ldr" is appended.
            int lastDot = targetname.lastIndexOf('.');
            if (lastDot > 0
                && lastDot >= targetname.length() - 4) {
              // assume .ldr/.dat/.mpd
              targetname = targetname.substring(0, lastDot);
            }
            // append .ldr
            targetname = targetname + ".ldr";
            return LDrawEdit.addGivenFilename(part, targetname);
          }
        });
      } else {
        resShort = "  ok : file is .mpd\n";
      }
    }

    // Callers get null rather than an empty list when nothing can be offered.
    if (solver.size() == 0) {
      solver = null;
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
