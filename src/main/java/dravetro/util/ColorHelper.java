package dravetro.util;

/**
 * Color helpers
 */
public class ColorHelper {
	/**
	 * Makes an rgba-value with specified alpha - assumes alpha 00-FF for b/w-alpha-colors!
	 * @param rgb 0xrrggbb
	 * @param a 0x00-0xff
	 * @return 0xrrggbbaa
	 */
	public static int getRgba(int rgb, int a) {
		// rgb must fit in 24 bits, since higher bits shift out. Example: 0x808080 with alpha 0xff
		// gives 0x808080ff.
		return (rgb << 8) + (a & 0xff);
	}
	
	public static int getRgba(double r, double g, double b, double a) {
		// Rounds to the nearest step, and the & 255 wraps out-of-range input. For example, 0.5
		// gives 128.
		int ri = (((int) (r * 255 + 0.5)) & 255);
		int gi = (((int) (g * 255 + 0.5)) & 255);
		int bi = (((int) (b * 255 + 0.5)) & 255);
		int ai = (((int) (a * 255 + 0.5)) & 255);
		return (ri << 24) | (gi << 16) | (bi << 8) | ai;
	}
	
	/**
	 * Get r-component of the 0xrrggbbaa-color (0-1)
	 * @param rgba
	 * @return
	 */
	public static double getR(int rgba) {
		// The unsigned shift keeps red in 0..255 even when the top bit is set.
		return ((rgba >>> 24)) / 255.0;
	}
	
	/**
	 * Get g-component of the 0xrrggbbaa-color (0-1)
	 * @param rgba
	 * @return
	 */
	public static double getG(int rgba) {
		return ((rgba >>> 16) & 255) / 255.0;
	}
	
	/**
	 * Get b-component of the 0xrrggbbaa-color (0-1)
	 * @param rgba
	 * @return
	 */
	public static double getB(int rgba) {
		return ((rgba >>> 8) & 255) / 255.0;
	}
	
	/**
	 * Get a-component of the 0xrrggbbaa-color (0-1)
	 * @param rgba
	 * @return
	 */
	public static double getA(int rgba) {
		return (rgba & 255) / 255.0;
	}

	/**
	 * Calc a visible edge color (either #808080 or #333333) combined with the same alpha as original face color (#rrggbbaa)
	 * @param faceRgba
	 * @return
	 */
	public static int calcEdgeForFace(int faceRgba) {
		double r = getR(faceRgba);
		double g = getG(faceRgba);
		double b = getB(faceRgba);
		int ai = (int) (getA(faceRgba) * 255 + 0.5);
		// above the brightness threshold use #808080, else #333333 (alpha kept)
		if (r + g + b > 0.3) {
			return getRgba(0x808080, ai);
		} else {
			return getRgba(0x333333, ai);
		}
	}
}
