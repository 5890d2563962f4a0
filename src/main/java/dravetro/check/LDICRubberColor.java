package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorProp;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Check that rubber parts (tyres, tires and parts named rubber) are used in rubber colours.
 */
public class LDICRubberColor extends LDICheck {
  private LDICheckState resState = LDICheckState.OK;
  private String resShort;
  private String resLong;
  private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
  private ArrayList<LDICheckSolve> solver;

  /**
   * Create new state of object and run all checks.
   */
  public LDICRubberColor(LDIContext ctx, LDrawPart part) {
    StringBuffer rl = new StringBuffer();

    // Returning a part walks into it; returning null stops at the reference.
    LDIWorker w = new LDIWorker() {
      // a line placed several times through a subfile is reported once
      private HashSet<LDrawLine> checked = new HashSet<>();

      @Override
      public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
        LDrawPart res = ctx.getPart(ref.owner, partName, null);
        if (res == null) {
          // unresolvable parts are reported by LDICReferences
          return null;
        }
        // subfiles of the model are walked with the colour they are placed in
        if (res.origin == LDrawPartOrigin.SELF) {
          return res;
        }

        // A "tyre" or "tire" prefix, or "rubber" anywhere, in any case, marks a rubber part. No
        // description never matches.
        String desc = res.description == null ? "" : res.description.toLowerCase();
        // A line is marked only when reported, so a placement in a rubber colour does not hide a
        // later placement of the same line in another colour.
        if ((desc.startsWith("tyre") || desc.startsWith("tire") || desc.contains("rubber"))
            && !checked.contains(ref)) {
          // Colour 16 takes the colour of the placing subfile; an unknown colour is not judged.
          LDICColor col = ctx.getColorById(colId == 16 ? pcol : colId);
          if (col != null && col.prop != LDICColorProp.RUBBER) {
            checked.add(ref);
            // HINT is the only non-OK state of this check, so plain assignment is enough.
            resState = LDICheckState.HINT;
            rl.append("rubber part " + partName + " referenced in line " + ref.lineNr
                      + " has colour " + col.id + " " + col.name + ", which is not a rubber colour\n");
            // Level 1 is the hint level of LDICheckMessage.
            partErrors = addPartError(partErrors, ref, "rubber part " + partName
                                      + " in non-rubber colour", 1);
          }
        }
        return null;
      }
    };

    w.work(part, false);
    if (resState == LDICheckState.OK) {
      resShort = "  ok : all rubber parts have rubber colours\n";
    } else {
      resShort = " hint: rubber parts in non-rubber colours\n";
      StringBuffer names = new StringBuffer();
      // Lists every rubber colour of the context as "id name", separated by ", ".
      for (LDICColor c : ctx.getColors()) {
        if (c.prop == LDICColorProp.RUBBER) {
          names.append(names.length() > 0 ? ", " : "").append(c.id + " " + c.name);
        }
      }
      solver = new ArrayList<>();
      solver.add(new LDICheckSolveHint("Rubber", "Use a rubber colour for rubber parts: " + names));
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
