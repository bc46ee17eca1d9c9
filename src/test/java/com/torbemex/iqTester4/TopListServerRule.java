/*
 * Gives each test its own top-list server. before starts it on port 0, so the system picks a free
 * port, and publishes its address; after stops it and closes the shared connector.
 */
package com.torbemex.iqTester4;

import com.torbemex.iqTester4.topList.ServerConnector;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import toplist.TopListServer;

/**
 * Runs the top-list server replacement on a free port for each test and points the app at it.
 */
public class TopListServerRule extends ExternalResource {

    public TopListServer server;

    @Override
    protected void before() throws IOException {
        server = new TopListServer(0);
        // The property is JVM-wide, so each test overwrites the previous test's address before any
        // client call.
        System.setProperty("toplist.url", server.getUrl());
    }

    @Override
    protected void after() {
        server.stop();
        // a failed connect leaves the connector holding that connection, and its address
        ServerConnector.getInstance().close();
    }
}
