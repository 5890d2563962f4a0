package dravetro.ldraw;

/**
 * Raised when a matched LDraw line cannot be converted into its values.
 */
public class LDrawConvertException extends Exception {
	private static final long serialVersionUID = 1L;

	public LDrawConvertException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), as Exception(Throwable) sets it.
	 */
	public LDrawConvertException(Throwable cause) {
		super(cause);
	}
}
