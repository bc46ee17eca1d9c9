/*
 * Wraps the one serializable result of a remote call so that it travels back to the client as a
 * single object.
 */
package com.torbemex.common;

import java.io.Serializable;

/**
 * This class is to help sending the reply of a remote call from server to client; a Throwable as
 * the reply tells of a failed call.
 */
public class IqServerResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the call's return value or the Throwable it raised. A reader tells the two apart only
     * by the value's type.
     */
    private Serializable response;

    public IqServerResponse(Serializable response) {
        this.response = response;
    }

    public Serializable getResponse() {
        return response;
    }
}
