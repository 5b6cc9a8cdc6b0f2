/*
 * Retries a Callable up to maxAttempts times, sleeping delay milliseconds after each failure, and
 * adapts a Runnable so it can be retried the same way.
 */
package eu.fenterex.mtracepc.util;

import android.util.Log;

import java.util.concurrent.Callable;

public class RetryUtils {
    private static final String TAG = "RetryUtils";

    /**
     * Returns the first successful result. Null means every attempt failed or maxAttempts was at
     * most zero. With maxAttempts 3 and delay 500, two failures followed by a success wait 1000 ms
     * in total.
     */
    public static <TYPE> TYPE runWithRetry(Callable<TYPE> function, int maxAttempts, int delay) {
        int attempt = 0;
        while (attempt < maxAttempts) {
            attempt++;
            try {
                Log.i(TAG, "Retry utils attempt = " + attempt);
                return function.call();
            } catch (Exception e) {
                Log.i(TAG, "Retry utils attempt = " + attempt + " failed, sleeping " + delay);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException interruptedException) {
                    // The interrupt is only printed; the interrupted flag stays cleared and
                    // retrying continues.
                    interruptedException.printStackTrace();
                }
            }
        }
        Log.i(TAG, "Attempt limit exceeded.");
        return null;
    }

    public static Callable<Void> runableToCallable(Runnable runnable) {
        return new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                runnable.run();
                return null;
            }
        };
    }
}
