/*
 * Walks the model once and sorts each referenced name by how the context resolves it: unresolvable
 * names become errors and removal targets, and unofficial parts become warnings and embedding
 * targets. Parts defined in the file itself are handed back to the walker so their own references
 * are checked too, while library parts are not entered. Afterwards the solver list is built from
 * what was collected.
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
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Check that all parts can be resolved and all parts are official parts.
 */
public class LDICReferences extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICReferences(LDIContext ctx, LDrawPart part) {
    StringBuffer rl = new StringBuffer();
    // Both lists are filled by the walker and read later by the fix closures, so the fixes act on
    // exactly the names gathered in this run.
    final ArrayList<LDrawPart> toEmbed = new ArrayList<LDrawPart>();
    final ArrayList<String> toRemove = new ArrayList<String>();

    LDIWorker w = new LDIWorker() {
      // avoid duplicate messages
      private HashSet<String> checked = new HashSet<>();

      @Override
      public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        // Resolution happens before the duplicate test, so repeated references to parts defined in
        // this file still return the resolved part to the walker.
        LDrawPart res = ctx.getPart(ref.owner, partName, null);

        // A repeated name adds no report or line mark, so only the first visited reference of a
        // bad part is highlighted; an unresolvable name used on two lines is reported for one line
        // only.
        if (checked.contains(partName)) {
          // already checked
          return res != null && res.origin == LDrawPartOrigin.SELF ? res : null;
        }

        checked.add(partName);

        if (res == null) {
          resState = LDICheckState.ERROR;
          rl.append("part " + partName + " referenced in line " + ref.lineNr
                    + " could not be resolved\n");
          partErrors = addPartError(partErrors, ref, "part " + partName + " is not resolvable", 4);
          // Each unresolvable name enters toRemove once, because the checked set stops repeats.
          toRemove.add(partName);
          // dont continue recursion
          return null;
        }

        // An unofficial part is only a warning; since its origin is not SELF, the test below keeps
        // the walker out of it.
        if (res.origin == LDrawPartOrigin.UNOFFICIAL) {
          toEmbed.add(res);
          resState = resState.combine(LDICheckState.WARN);
          rl.append("part " + partName + " referenced in line " + ref.lineNr + " is marked "
                    + "as unofficial\n");
          partErrors = addPartError(partErrors, ref, "part " + partName + " is unofficial", 2);
        }

        if (res.origin != LDrawPartOrigin.SELF) {
          return null;
        }

        return res;
      }
    };

    w.work(part, false);
    if (resState == LDICheckState.OK) {
      resShort = "  ok : all referenced parts are official\n";
    } else {
      solver = new ArrayList<>();
      // The embed fix is offered whenever unofficial parts were found, whether the final state is
      // a warning or an error.
      if (toEmbed.size() > 0) {
        solver.add(new LDICheckSolveFix("Unoffical",
                                        "Embed " + toEmbed.size() + " unofficial parts") {
          @Override
          public int fix() {
            return LDrawEdit.embed(part, toEmbed, ctx);
          }
        });
      }

      if (resState == LDICheckState.WARN) {
        resShort = " warn: unofficial parts used\n";
      } else {
        resShort = "error: contains unresolvable references\n";
        // On error the hint and the removal fix follow any embed fix, so both kinds of remedy can
        // be offered together.
        solver.add(new LDICheckSolveHint("Refs.",
                                         "Embed parts or remove unresolvable references"));
        solver.add(new LDICheckSolveFix("Rem.Un.Refs.",
                                        "Remove references to all " + toRemove.size()
                                        + " unresolvable parts") {
          @Override
          public int fix() {
            return LDrawEdit.removeRefs(part, toRemove, true);
          }
        });
      }
    }

    resLong = rl.toString();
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
}
