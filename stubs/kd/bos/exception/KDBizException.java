// Stand-in for the host platform's KDBizException, which can't be had here.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
