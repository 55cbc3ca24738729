// Stand-in for the platform class kd.bos.exception.KDException.
package kd.bos.exception;

public class KDException extends RuntimeException {
	public KDException(String msg) {
		super(msg);
	}
}
