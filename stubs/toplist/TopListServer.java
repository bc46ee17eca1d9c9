// Replacement of the top-list server, which can't be had: it serves ServerConnector's calls on
// 127.0.0.1, keeping the global top list and the uploaded IQs in memory.
package toplist;

import com.sun.net.httpserver.HttpServer;
import com.torbemex.common.IqServerRequest;
import com.torbemex.common.IqServerResponse;
import com.torbemex.common.PointList;
import com.torbemex.common.TopListElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class TopListServer {

    private static final int MAX_TOPLIST_SIZE = 100;

    private final List<TopListElement> topList = new ArrayList<>();

    private final List<Integer> iqs = new ArrayList<>();

    private final HttpServer server;

    /**
     * Starts serving at http://127.0.0.1:port/service; port 0 takes any free one.
     */
    public TopListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service", exchange -> {
            Serializable reply;
            try {
                IqServerRequest request = (IqServerRequest) new ObjectInputStream(exchange.getRequestBody()).readObject();
                reply = answer(request.getMethodId(), request.getParameters()[0]);
            } catch (Exception e) {
                reply = e;
            }
            exchange.sendResponseHeaders(200, 0);
            try (ObjectOutputStream os = new ObjectOutputStream(exchange.getResponseBody())) {
                os.writeObject(new IqServerResponse(reply));
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Serializable answer(int methodId, Serializable parameter) {
        switch (methodId) {
        case 0: // INSERT_RESULT
            TopListElement element = (TopListElement) parameter;
            int i = 0;
            // more points first; on equal points the lower time first
            while (i < topList.size() && (topList.get(i).getIqPoints() > element.getIqPoints()
                    || topList.get(i).getIqPoints() == element.getIqPoints() && topList.get(i).getTimeResult() <= element.getTimeResult())) {
                i++;
            }
            if (i < MAX_TOPLIST_SIZE) {
                topList.add(i, element);
                if (topList.size() > MAX_TOPLIST_SIZE) {
                    topList.remove(MAX_TOPLIST_SIZE);
                }
            }
            return new ArrayList<>(topList);
        case 1: // GET_TOPLIST
            return new ArrayList<>(topList);
        case 2: // INSERT_POINTS
            iqs.add(Integer.parseInt((String) parameter));
            return "Points inserted.";
        case 3: // CLEAR_LIST
            topList.clear();
            return "TopList cleared.";
        case 4: // GET_STATS
            long[] bands = new long[4];
            for (int iq : iqs) {
                bands[iq < 90 ? 0 : iq < 110 ? 1 : iq < 130 ? 2 : 3]++;
            }
            return new PointList(bands[0], bands[1], bands[2], bands[3]);
        default:
            throw new IllegalArgumentException("Unknown method: " + methodId);
        }
    }
}
