/*
 * Checked exception that every IqServiceClient method declares; it wraps a cause, with or without
 * a message.
 */
package com.torbemex.iqTester4.topList;

import java.io.Serializable;

public class CommunicationException extends Exception
        implements Serializable {
    private static final long serialVersionUID = 1L;

    public CommunicationException(String message, Exception cause) {
        super(message, cause);
    }

    public CommunicationException(Throwable throwable) {
        super(throwable);
    }

}
