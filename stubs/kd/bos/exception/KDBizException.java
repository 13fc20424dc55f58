// Stand-in for the platform's business exception (a message shown to the user).
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
