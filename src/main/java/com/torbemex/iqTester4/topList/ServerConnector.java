/*
 * Sends one serialized request object to a remote HTTP endpoint and reads back one serialized
 * response object. The single shared instance opens a fresh POST connection for each call. It
 * writes an IqServerRequest carrying VERSION, the method id and the parameters, reads the
 * IqServerResponse, and disconnects before returning. A response whose payload is a Throwable is
 * rethrown as a CommunicationException, so callers receive either a normal response or that
 * exception.
 */
package com.torbemex.iqTester4.topList;

import com.torbemex.common.IqServerRequest;
import com.torbemex.common.IqServerResponse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerConnector {    
    
    @SuppressWarnings("unused")
	private static final String TAG = ServerConnector.class.getName();
    
    private static final String SERVICE_URL = "https://toplist-service.example/service";
    
    public static final int VERSION = 1;
    
    private static ServerConnector instance;
    
    private ServerConnector() {
        
    }
    
    public static ServerConnector getInstance() {
        if (instance == null) {
            instance = new ServerConnector();
        }
        return instance;
    }
    
    private HttpURLConnection connection;
    
    private boolean connected = false;
    
    /**
     * Synchronized so that only one request at a time uses the shared connection field. The result
     * is null only if the stream yields a null object.
     */
    public synchronized IqServerResponse call(int methodId, Serializable[] parameters) throws CommunicationException {
        IqServerResponse response = null;
        try {
            // The finally block below always resets connected, so this branch runs on every call
            // and each request gets a newly opened connection.
            if (!connected) {
                connect();
                connected = true;
            }
            connection.connect();
            try {
                ObjectOutputStream os = null;
                // The output stream is closed before the input stream is opened, which completes
                // the request body before the reply is read.
                try {
                    os = new ObjectOutputStream(connection.getOutputStream());
                    IqServerRequest iqServerReq = new IqServerRequest(VERSION, methodId, parameters);
                    os.writeObject(iqServerReq);
                    os.flush();
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
                ObjectInputStream ois = new ObjectInputStream(connection.getInputStream());
                try {
                    response = (IqServerResponse) ois.readObject();
                } catch (Exception e) {
                    throw new CommunicationException("Could not read response.", e);
                }
            } finally {
                // The connection is used for a single request only
                connection.disconnect();
                connected = false;
            }
        } catch (IOException e) {
            String msg = "Could not call remote method: " + parameters;
            throw new CommunicationException(msg, e);
        }
        // A Throwable payload is treated as a remote failure and rethrown wrapped, so the caller
        // never receives it as a normal result.
        if (response != null && response.getResponse() instanceof Throwable) {
            throw new CommunicationException((Throwable)response.getResponse());
        }
        return response;
    }
    
    private void connect() throws IOException {
        // When the toplist.url system property is set, it overrides the built-in endpoint.
        URL url = new URL(System.getProperty("toplist.url", SERVICE_URL));
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Both directions are enabled because each call writes the request and then reads the
        // reply.
        connection.setDoOutput(true);
    }
    
    /**
     * Releases any open connection. The next call opens a new one regardless.
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
        connected = false;
    }
}
