/*
 * Carries one remote call from client to server as a single serializable value: a version number,
 * the numeric id of the method to run, and that method's arguments.
 */
package com.torbemex.common;

import java.io.Serializable;

/**
 * This class is to help sending a remote call from client to server: the method to run and its
 * parameters.
 */
public class IqServerRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private int version;

    private int methodId;

    private Serializable[] parameters;

    /**
     * Keeps the caller's parameters array itself, not a copy, so changes to the array before
     * sending show up in the request.
     */
    public IqServerRequest(int version, int methodId, Serializable[] parameters) {
        this.version = version;
        this.methodId = methodId;
        this.parameters = parameters;
    }

    public int getMethodId() {
        return methodId;
    }

    public Serializable[] getParameters() {
        return parameters;
    }
}
