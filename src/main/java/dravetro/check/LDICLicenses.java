/*
 * Checks that the header of the main part and of each sub-part holds exactly one license line
 * equal, ignoring case, to VALID_LICENSE_LINE. Each header is scored by doCheckLicenseInHeader,
 * which raises the shared resState. A fix calling LDrawEdit.setLicense is added only when the
 * state is not OK, so getSolver returns null for a clean model.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * Check that all parts have valid licenses.
 */
public class LDICLicenses extends LDICheck {
  private static final String VALID_LICENSE_LINE =
      "0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt";
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private List<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICLicenses(LDIContext ctx, LDrawPart part) {
    StringBuffer lrsb = new StringBuffer();

    // check header licenses in main part
    doCheckLicenseInHeader(part.headers, part.givenFilename, lrsb);

    // check header licenses in sub parts
    if (part.subParts != null) {
      for (LDrawPart sb : part.subParts) {
        doCheckLicenseInHeader(sb.headers, sb.givenFilename, lrsb);
      }
    }

    if (resState == LDICheckState.OK) {
      resShort = "  ok : all files contain a valid license\n";
    } else {
      if (resState == LDICheckState.HINT) {
        resShort = " hint: at least one license could be optimized\n";
      } else {
        resShort = "error: at least one license missing or wrong\n";
      }

      solver = new ArrayList<>();
      solver.add(new LDICheckSolveFix("License", "Set all licenses to be OMR compliant") {
        @Override
        public int fix() {
          return LDrawEdit.setLicense(part,
                                      LDrawEdit.OMR_LICENSE,
                                      true, true, true);
        }
      });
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

  /**
   * Counts header lines starting with "0 !license" in any case, and notes whether each is an exact
   * match; a line that differs only in spacing counts as invalid.
   */
  private void doCheckLicenseInHeader(List<LDrawLine> lines, String name, StringBuffer lrsb) {
    int count = 0;
    boolean valid = false;
    boolean invalid = false;
    for (LDrawLine l : lines) {
      String lcl = l.source.toLowerCase();
      if (lcl.startsWith("0 !license")) {
        ++count;
        if (l.source.equalsIgnoreCase(VALID_LICENSE_LINE)) {
          valid = true;
        } else {
          invalid = true;
        }
      }
    }
    // Outcomes: one valid line passes; two or more lines that are all valid give a hint; no line,
    // one invalid line, or several lines with any invalid one give an error.
    if (count == 1 && valid) {
      // exactly one valid
      return;
    }

    if (count == 0) {
      // The part is named by its FILE name and by the line number of its first header line.
      lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr
          + " has no license\n");
    }

    if (count > 1 && !invalid) {
      lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr
          + " has multiple valid licenses\n");
      // duplicates only, hint is enough
      resState = resState.combine(LDICheckState.HINT);
      return;
    }

    if (count == 1) {
      lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr
          + " has invalid license\n");
    } else if (invalid) {
      lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr
          + " has multiple licenses, at least one of them is invalid\n");
    }

    resState = LDICheckState.ERROR;
  }
}
