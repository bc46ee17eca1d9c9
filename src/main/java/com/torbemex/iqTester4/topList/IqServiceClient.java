/*
 * Sends top-list and statistics requests through ServerConnector and casts each reply. Every
 * method packs its one argument, or an empty string when it has none, into a Serializable array.
 * It passes that array with an operation code to conn.call and returns response.getResponse() cast
 * to the expected type. Each method declares CommunicationException.
 */
package com.torbemex.iqTester4.topList;

import com.torbemex.common.IqServerResponse;
import com.torbemex.common.PointList;
import com.torbemex.common.TopListElement;

import java.io.Serializable;
import java.util.List;

public class IqServiceClient {

    /**
     * Each client takes its connector from ServerConnector.getInstance() when it is constructed.
     */
    private ServerConnector conn = ServerConnector.getInstance();

    /**
     * Operation codes that select the request in conn.call.
     */
    private final int INSERT_RESULT = 0;

    private final int GET_TOPLIST = 1;

    private final int INSERT_POINTS = 2;

    private final int CLEAR_LIST = 3;

    private final int GET_STATS = 4;

    public IqServiceClient() {
    }

    public List<TopListElement> getTopList()
            throws CommunicationException {

        IqServerResponse response = conn.call(GET_TOPLIST, new Serializable[]{""});

        // This cast checks only that the payload is a List; element types are checked only when
        // elements are read.
        return (List<TopListElement>)response.getResponse();
    }

    public List<TopListElement> insertResult(TopListElement actualResult)
            throws CommunicationException {

        IqServerResponse response = conn.call(INSERT_RESULT, new Serializable[]{actualResult});

        return (List<TopListElement>)response.getResponse();
    }

    public String insertPoints(String actualPoints)
            throws CommunicationException {

        IqServerResponse response = conn.call(INSERT_POINTS, new Serializable[]{actualPoints});

        return (String)response.getResponse();
    }

    public String clearList()
            throws CommunicationException {

        IqServerResponse response = conn.call(CLEAR_LIST, new Serializable[]{""});

        return (String)response.getResponse();
    }

    public PointList getStats()
            throws CommunicationException {

        IqServerResponse response = conn.call(GET_STATS, new Serializable[]{""});

        return (PointList)response.getResponse();
    }

}
