/*
 * Serializable entry of the global top list, carrying points, time and nickname between client and
 * server; GlobalTopListActivity finds a submitted result in the list by matching all three fields.
 */
package com.torbemex.common;

import java.io.Serializable;

/**
 * This class is to help changing TopList between server and client.
 */
public class TopListElement implements Serializable {

    private static final long serialVersionUID = 7L;

    private int iqPoints;

    /**
     * Held in seconds: GlobalTopListActivity turns it into mm:ss with timeFormatter.
     */
    private int timeResult;

    private String nickName;

    public TopListElement(int iqPoints, int timeResult, String nickName) {
        this.iqPoints = iqPoints;
        this.timeResult = timeResult;
        this.nickName = nickName;
    }

    public int getIqPoints() {
        return iqPoints;
    }

    public int getTimeResult() {
        return timeResult;
    }

    public String getNickName() {
        return nickName;
    }

    public void setIqPoints(int points) {
        iqPoints = points;
    }

    public void setTimeResult(int time) {
        timeResult = time;
    }

    public void setNickName(String nick) {
        nickName = nick;
    }

    /**
     * Joins the fields with semicolons, e.g. 120 points, 95 seconds and nickname x give 120;95;x.
     */
    public String toString() {
        return iqPoints + ";" + timeResult + ";" + nickName;
    }
}
