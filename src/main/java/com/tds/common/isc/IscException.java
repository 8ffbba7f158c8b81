/*
 * Thrown by IscServiceManager when a service or method is not registered, or a call fails.
 */
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message) {
        super(message);
    }

    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
