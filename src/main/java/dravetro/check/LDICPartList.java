/*
 * Checks a part list lot by lot. Each distinct part name is looked up in the context. The worst
 * finding sets the state, and every finding adds a line to the long result. An unresolvable or
 * moved part makes the result ERROR, while an unofficial part can only raise OK to WARN. After the
 * loop, the state picks the short result and, for any state but OK, one hint per kind of finding
 * that occurred. Everything is computed in the constructor, and the getters only return it.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Check that all parts of a part list can be resolved, are official and are not moved.
 */
public class LDICPartList extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICPartList(LDIContext ctx, LDIDPartList pl) {
    StringBuffer rl = new StringBuffer();
    // a part listed in several colours is checked at its first lot only
    HashSet<String> checked = new HashSet<>();
    boolean unresolvable = false, unofficial = false, moved = false;
    // Counts every element, skipped repeats included, so the number reported is the element's
    // position in the list: for elements A, A, B, part B is reported in lot 3.
    int lot = 0;

    for (LDIData d : pl.getSubElements(ctx)) {
      lot++;
      String partName = d.getName();
      // add returns false for a name seen before. Matching is exact, so names that differ only in
      // case are each checked.
      if (!checked.add(partName)) {
        continue;
      }
      // A null result means no source of the context has this name; such a part is then not
      // checked for origin or description.
      LDrawPart res = ctx.getPart(null, partName, null);
      if (res == null) {
        unresolvable = true;
        resState = LDICheckState.ERROR;
        rl.append("part " + partName + " listed in lot " + lot + " could not be resolved\n");
        continue;
      }
      if (res.origin == LDrawPartOrigin.UNOFFICIAL) {
        unofficial = true;
        // combine keeps an ERROR set by an earlier part, so a later unofficial part never lowers
        // the state.
        resState = resState.combine(LDICheckState.WARN);
        rl.append("part " + partName + " listed in lot " + lot + " is marked as unofficial\n");
      }
      // The description is lower-cased first, so "~Moved to" and "~moved to" both count; a null
      // description is skipped.
      if (res.description != null && res.description.toLowerCase().startsWith("~moved to ")) {
        moved = true;
        resState = LDICheckState.ERROR;
        rl.append("part " + partName + " listed in lot " + lot + " has description "
                  + res.description + "\n");
      }
    }

    if (resState == LDICheckState.OK) {
      resShort = "  ok : all listed parts are resolvable, official and not moved\n";
    } else {
      if (resState == LDICheckState.WARN) {
        resShort = " warn: unofficial parts listed\n";
      } else {
        resShort = "error: contains unresolvable or moved parts\n";
      }
      // a list is not a file to rewrite, so only hints are offered
      solver = new ArrayList<>();
      if (unresolvable) {
        solver.add(new LDICheckSolveHint("Refs.", "Rename or remove parts that are not in the context's sources"));
      }
      if (unofficial) {
        solver.add(new LDICheckSolveHint("Unofficial", "Unofficial parts may still change; prefer official ones"));
      }
      if (moved) {
        solver.add(new LDICheckSolveHint("Moved", "Replace moved parts by the parts they were moved to"));
      }
    }

    // Empty when every part passed, since only findings append to the buffer.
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

  /**
   * Null when the state is OK, because the list is only created for findings.
   */
  @Override
  public List<LDICheckSolve> getSolver() {
    return solver;
  }
}
