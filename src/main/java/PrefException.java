/**
 * Thrown by PrefStore when a key is absent.
 */
public final class PrefException extends Exception {
}
