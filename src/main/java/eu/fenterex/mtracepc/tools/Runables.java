/*
 * Supplies a Runnable whose run always throws an unchecked RuntimeException with no message.
 */
package eu.fenterex.mtracepc.tools;

public class Runables {
    public static Runnable throwingException() {
        return new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException();
            }
        };
    }
}
