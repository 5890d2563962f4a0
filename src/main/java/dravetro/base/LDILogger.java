package dravetro.base;

/**
 * Receives log lines. Callers accept null as "no logging".
 */
public interface LDILogger {
	/**
	 * Each call carries one message, without a line end.
	 */
	public void log(String text);
}
