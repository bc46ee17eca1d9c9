/*
 * Serializable value object holding four long point counters, one each for the low, normal, high
 * and mensa bands, exchanged between client and server; IqServiceClient.getStats returns one cast
 * from the server reply.
 */
package com.torbemex.common;

import java.io.Serializable;

/**
 This Class is to help changing PointLists between server and client.
 */
public class PointList implements Serializable {

    /**
     * Serialization rejects a stream whose class carries a different value, so both sides must
     * declare the same one.
     */
    private static final long serialVersionUID = 9L;

    private long lowP;

    private long normalP;

    private long highP;

    private long mensaP;


    public PointList(long low, long normal, long high, long mensa) {
        lowP = low;
        normalP = normal;
        highP = high;
        mensaP = mensa;
    }

    public void setLowP(long lowP) {
        this.lowP = lowP;
    }

    public long getLowP() {
        return lowP;
    }

    public void setNormalP(long normalP) {
        this.normalP = normalP;
    }

    public long getNormalP() {
        return normalP;
    }

    public void setHighP(long highP) {
        this.highP = highP;
    }

    public long getHighP() {
        return highP;
    }

    public void setMensaP(long mensaP) {
        this.mensaP = mensaP;
    }

    public long getMensaP() {
        return mensaP;
    }

    /**
     * Joins the fields with semicolons in declaration order, e.g. counters 1, 2, 3 and 4 give
     * 1;2;3;4.
     */
    public String toString() {
        return lowP + ";" + normalP + ";" + highP + ";" + mensaP;
    }

}
