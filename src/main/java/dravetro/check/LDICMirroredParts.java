/*
 * Reports each part reference whose placement is mirrored, in the main part and in each sub-part
 * that is not a .dat file. A .dat main part makes the whole check return IGN before any walking.
 * Each checked part gets its own LDIWorker. Each hit sets ERROR, adds a report line and marks the
 * referencing line in partErrors, and the only remedy offered is a hint.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * Check for mirrored parts and sub-parts.
 */
public class LDICMirroredParts extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  /**
   * Stays null until a line is marked, since it is only ever assigned from addPartError.
   */
  private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICMirroredParts(LDIContext ctx, LDrawPart part) {
    // Keeps the skip message to one line however many .dat sub-parts there are.
    boolean skipPrinted = false;
    // do not check .dat files
    if (isDat(part)) {
      resState = LDICheckState.IGN;
      resShort = " ign : file ends with .dat and is therefore not checked for mirrored parts\n";
      resLong = "";
      return;
    }

    StringBuffer lrsb = new StringBuffer();
    checkPart(ctx, part, lrsb);

    if (part.subParts != null) {
      for (LDrawPart sb : part.subParts) {
        // ignore .dat subfiles here - mirrored parts there can be OK
        if (isDat(sb)) {
          if (!skipPrinted) {
            lrsb.append("skipped mirror check for .dat-subparts\n");
            skipPrinted = true;
          }
        } else {
          checkPart(ctx, sb, lrsb);
        }
      }
    }

    if (resState == LDICheckState.OK) {
      resShort = "  ok : no mirrored parts\n";
    } else {
      resShort = "error: contains mirrored parts\n";

      solver = new ArrayList<>();
      solver.add(new LDICheckSolveHint("Mirrored", "Replace mirrored parts by un-mirrored ones"));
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

  @Override
  public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
    return partErrors;
  }

  /**
   * True when either the loaded name or the FILE name ends in .dat, in any case.
   */
  private boolean isDat(LDrawPart part) {
    if ((part.loadedFromFilename != null
            && part.loadedFromFilename.toLowerCase().endsWith(".dat"))
        || (part.givenFilename != null
            && part.givenFilename.toLowerCase().endsWith(".dat"))) {
      return true;
    }
    return false;
  }

  private void checkPart(LDIContext ctx, LDrawPart part, StringBuffer lrsb) {
    LDIWorker w = new LDIWorker() {
      @Override
      public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        // A negative determinant of the placement matrix means it contains a reflection: a scale
        // of -1 on one axis gives det -1, while plain rotations give 1.
        if (ref.trans.det < 0) {
          resState = LDICheckState.ERROR;
          lrsb.append("part " + partName + " referenced in line " + ref.lineNr
                      + " is mirrored\n");
          // mark line
          partErrors = addPartError(partErrors, ref, "mirrored", 4);
        }
        // Returning null hands no part back to the walker, so sub-parts are reached only through
        // the constructor's loop.
        return null;
      }
    };

    w.work(part, false);
  }
}
