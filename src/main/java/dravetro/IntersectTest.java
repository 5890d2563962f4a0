/*
 * Runs a fixed set of collision checks between pairs of LDraw parts and tallies how often the
 * result matches the expected answer. main calls init first, which loads the default context into
 * the shared static ctx and logger. baseTests runs nothing while ctx is null. Each test parses two
 * one-line part definitions, flattens each into an Object3D of triangles through PlainConverter,
 * and counts intersecting faces in both directions. The static counters done, good, falsepos and
 * falseneg add up across tests and are printed by printStatistics.
 */
package dravetro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.colldet.Object3D;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.ldraw.LDrawPoint;

public class IntersectTest {
	/**
	 * Passed to countIntersectingFaces for both directions of every test pair.
	 */
	public static final double TEST_TOLERANCE = 0.1;
	
	private static LDIContext ctx = null;
	private static LDILogger logger;
	
	public static void main(String[] args) {
		IntersectTest.init();
		IntersectTest.baseTests();
		IntersectTest.printStatistics();
	}
	
	public static void init() {
		// If no default context file is found, ctx and logger stay null and baseTests prints a
		// warning and runs nothing.
		LDrawPart wsp = LDIContext.loadDefaultContextFile();
		if (wsp == null) {
			System.out.println("no context");
			return;
		}
		ctx = LDIContext.load(wsp, null);
		logger = new LDILogger() {
			@Override
			public void log(String text) {
				System.out.println("log: " + text);
			}
		};
	}
	
	/**
	 * falsepos counts tests reported intersection-free that were expected to intersect; falseneg
	 * counts the opposite case.
	 */
	private static int done = 0, good = 0, falsepos = 0, falseneg = 0;
	
	public static void printStatistics() {
		// With good 15 of done 19 the quality is 1500/19 = 78.9, truncated to 78. With no tests
		// run the division is 0/0.0, which is NaN, and the int cast turns it into 0.
		System.out.printf("done tests: %d/%d good, %d/%d fail (%d+%d false-negative+positive), prediction quality %d%% (%s)\n", good, done, done - good, done, falseneg, falsepos, (int)(good * 100.0 / done), (done == good ? "ok" : "fail"));
	}
	
	public static void baseTests() {
		if (ctx == null) {
			System.out.println("init context first");
			return;
		}
		
		// Each call gives two type-1 LDraw lines (colour, x y z position, nine matrix entries,
		// file) and the expected answer, where true means the pair should not intersect. Every "a"
		// case expects no intersection, and the later letters shift or tilt one part.
		test("simple1a",
			"1 7 0 0 0 1 0 0 0 1 0 0 0 1 3003.dat\n",
			"1 7 0 0 -45 1 0 0 0 1 0 0 0 1 3003.dat\n",
			true
		);
		
		// Same pair as simple1a, but the first part moves from z 0 to z -10, so it sits 35 units
		// from the second part instead of 45, and an intersection is expected.
		test("simple1b",
			"1 7 0 0 -10 1 0 0 0 1 0 0 0 1 3003.dat\n",
			"1 7 0 0 -45 1 0 0 0 1 0 0 0 1 3003.dat\n",
			false
		);
		
		test("simple2a",
			"1 7 0 -13 -84 1 0 0 0 1 0 0 0 1 3005.dat\n",
			"1 7 0 0 -45 1 0 0 0 1 0 0 0 1 3003.dat\n",
			true
		);
		
		test("simple2b",
			"1 7 0 -13 -84 1 0 0 0 1 0 0 0 1 3005.dat\n",
			"1 7 0 -24 -103 1 0 0 0 1 0 0 0 1 3005.dat\n",
			false
		);
		
		// 0.9998477 and 0.01745241 are the cosine and sine of one degree, so together with the
		// shift to z -104 this matrix turns the second part by one degree about the Y axis.
		test("simple2c",
			"1 7 0 -13 -84 1 0 0 0 1 0 0 0 1 3005.dat\n",
			"1 7 0 -24 -104 0.9998477 0 -0.01745241 0 1 0 0.01745241 0 0.9998477 3005.dat\n",
			false
		);
		
		// Same shift as simple2c, but the one-degree turn is about the X axis instead.
		test("simple2d",
			"1 7 0 -13 -84 1 0 0 0 1 0 0 0 1 3005.dat\n",
			"1 7 0 -24 -104 1 0 0 0 0.9998477 -0.01745241 0 0.01745241 0.9998477 3005.dat\n",
			false
		);
		
		test("simple3a",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 0 0 -55 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			true
		);
				
		test("simple3b",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 0 0 -54 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			false
		);
		
		test("simple3c",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 0 0 -55 -51 0.9998477 0 0.01745241 0 1 0 -0.01745241 0 0.9998477 3002.dat\n",
			false
		);
		
		test("simple3d",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 0 0 -55 -51 0.9998477 -0.01745241 0 0.01745241 0.9998477 0 0 0 1 3002.dat\n",
			false
		);
		
		test("simple4a",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 15 -10 -55 -51 1 0 0 0 1 0 0 0 1 6143.dat\n",
			true
		);
		
		test("simple4b",
			"1 0 0 -31 -51 1 0 0 0 1 0 0 0 1 3002.dat\n",
			"1 15 -10 -55 -51 0.9998477 0 0.01745241 0 1 0 -0.01745241 0 0.9998477 6143.dat\n",
			false
		);
		
		test("technik1a",
			"1 0 93 -27 -35 0 0 -1 0 1 0 1 0 0 3700.dat\n",
			"1 7 103 -17 -35 1 0 0 0 1 0 0 0 1 3749.dat\n",
			true
		);
		
		test("technik1b",
			"1 0 93 -27 -35 0 0 -1 0 1 0 1 0 0 3700.dat\n",
			"1 7 103 -18 -35 1 0 0 0 1 0 0 0 1 3749.dat\n",
			false
		);
		
		test("technik2a",
			"1 0 93 -27 -35 0 0 -1 0 1 0 1 0 0 3700.dat\n",
			"1 0 103 -17 -35 1 0 0 0 1 0 0 0 1 3705.dat\n",
			true
		);
		
		test("technik2b",
			"1 0 93 -27 -35 0 0 -1 0 1 0 1 0 0 3700.dat\n",
			"1 0 103 -17 -36 1 0 0 0 1 0 0 0 1 3705.dat\n",
			false
		);
		
		test("technik3a",
			"1 15 -10 -55 -51 1 0 0 0 1 0 0 0 1 6143.dat\n",
			"1 0 -10 -39 -51 0 0 -1 1 0 0 0 -1 0 3737.dat\n",
			true
		);
		
		test("technik3b",
			"1 15 -10 -55 -51 0.9998477 0 0.01745241 0 1 0 -0.01745241 0 0.9998477 6143.dat\n",
			"1 0 -10 -39 -51 0 0 -1 1 0 0 0 -1 0 3737.dat\n",
			false
		);
		
		test("technik3c",
			"1 15 -10 -55 -51 1 0 0 0 1 0 0 0 1 6143.dat\n",
			"1 0 -10 -39 -51 0 -0.01745241 -0.9998477 1 0 0 0 -0.9998477 0.01745241 3737.dat\n",
			false
		);
		
		// Unlike technik3b and 3c, both parts are tilted by one degree here, and the pair is
		// expected to stay free.
		test("technik3d",
			"1 15 -10 -55 -51 0.9998477 0 -0.01745241 0 1 0 0.01745241 0 0.9998477 6143.dat\n",
			"1 0 -10 -39 -51 0 0.01745241 -0.9998477 1 0 0 0 -0.9998477 -0.01745241 3737.dat\n",
			true
		);
	}
	
	private static void test(String name, String o1, String o2, boolean ok) {
		LDrawPart p1, p2;
		try {
			// Both definitions are parsed from in-memory strings; an IOException prints the trace
			// and leaves the test uncounted.
			p1 = LDrawFiles.parseDef("p1", new BufferedReader(new StringReader(o1)), LDrawPartOrigin.SELF, logger);
			p2 = LDrawFiles.parseDef("p2", new BufferedReader(new StringReader(o2)), LDrawPartOrigin.SELF, logger);
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return;
		}
		PlainConverter w1 = new PlainConverter();
		// false skips the header lines, so only the action lines feed triangles into each
		// converter's Object3D.
		w1.work(p1, false);
		PlainConverter w2 = new PlainConverter();
		w2.work(p2, false);
		Object3D ob1 = w1.obj, ob2 = w2.obj;
		
		int c1 = ob1.countIntersectingFaces(ob2, TEST_TOLERANCE);
		int c2 = ob2.countIntersectingFaces(ob1, TEST_TOLERANCE);
		int count = c1 + c2;
		// A leading ! marks a pair whose counts differ between the two directions, but the sum is
		// used either way.
		if (c1 != c2) System.out.print("! ");
		System.out.print(c1 + "+" + c2 + "=" + count + " => ");
		// Any face counted in either direction makes the pair intersecting.
		boolean res = count == 0;
		boolean valid = res == ok;
		done++;
		if (valid) {
			good++;
		} else {
			if (res) {
				falsepos++;
			} else {
				falseneg++;
			}
		}
		System.out.println(name + " done, valid==intersection-free: " + res + " (" + (valid ? "ok" : "fail, should be " + ok) + ")");
	}
	
	/**
	 * Flattens a part into one Object3D: part references are resolved through the shared ctx, and
	 * each triangle or quad becomes triangles.
	 */
	private static class PlainConverter extends LDIWorker {
		private Object3D obj = new Object3D();
		
		@Override
		public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
			// Relies on init having set ctx; the colour arguments are ignored because only
			// geometry matters here.
			return ctx.getPart(null, partName, logger);
		}

		@Override
		public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
			if (getFaceInvertion()) {
				obj.addTri(t3, t1, t2);
			} else {
				obj.addTri(t1, t2, t3);
			}
		}

		@Override
		public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
			if (getFaceInvertion()) {
				obj.addTri(t3, t1, t2);
				obj.addTri(t1, t3, t4);
			} else {
				obj.addTri(t1, t2, t3);
				obj.addTri(t3, t4, t1);
			}
		}
	}
}
