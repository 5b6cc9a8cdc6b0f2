package eu.fenterex.mtracepc.api.v2;

/**
 * Exception thrown when bluetooth socket could not be opened.
 * Usually, bluetooth is not working then.
 */
public class NoBluetoothSocketException extends Exception {
}
