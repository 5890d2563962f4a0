/*
 * Reports referenced parts whose description starts with "~Moved to " in any case. The main part
 * and each sub-part are walked in turn by checkPart, which resolves each referenced name through
 * the context and reads its description. One checked set is shared across all walks, so a part
 * name is examined only at its first resolvable reference in the whole model. If anything is
 * found, the fix calls LDrawEdit.resolveMoved on the main part.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * Check that no parts and sub-parts are moved.
 */
public class LDICMovedParts extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICMovedParts(LDIContext ctx, LDrawPart part) {
    // check all parts
    HashSet<String> checked = new HashSet<>();
    StringBuffer lrsb = new StringBuffer();

    checkPart(ctx, part, checked, lrsb);

    if (part.subParts != null) {
      for (LDrawPart sb : part.subParts) {
        checkPart(ctx, sb, checked, lrsb);
      }
    }

    if (resState == LDICheckState.OK) {
      resShort = "  ok : no moved parts\n";
    } else {
      resShort = "error: contains moved parts\n";

      solver = new ArrayList<>();
      solver.add(new LDICheckSolveFix("Moved", "Resolve moved parts") {
        @Override
        public int fix() {
          return LDrawEdit.resolveMoved(part, ctx, true);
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

  @Override
  public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
    return partErrors;
  }

  private void checkPart(LDIContext ctx, LDrawPart part, HashSet<String> checked,
      StringBuffer lrsb) {
    LDIWorker w = new LDIWorker() {
      @Override
      public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        LDrawPart res = ctx.getPart(null, partName, null);
        // Names that do not resolve are not added to checked, so they are tried again at each
        // later reference.
        if (res == null) {
          // ignore unresolvable parts here
          return null;
        }

        // A moved part used on several lines is therefore marked only on its first line; later
        // lines get neither a report nor a mark.
        if (!checked.contains(partName)) {
          checked.add(partName);
          String desc = res.description;
          // A description such as "~Moved to 3001" matches, but "Moved to 3001" without the tilde
          // does not.
          if (desc != null && desc.toLowerCase().startsWith("~moved to ")) {
            resState = LDICheckState.ERROR;
            lrsb.append("used part " + partName + " in line " + ref.lineNr
                + " has description " + res.description + "\n");
            // mark line
            partErrors = addPartError(partErrors, ref, "part " + partName + " is moved", 3);
          }
        }
        return null;
      }
    };

    w.work(part, false);
  }
}
