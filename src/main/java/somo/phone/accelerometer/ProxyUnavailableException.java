package somo.phone.accelerometer;

/**
 * Signals that accelerometer is unavailable.
 */
final class ProxyUnavailableException extends Exception
{
}
