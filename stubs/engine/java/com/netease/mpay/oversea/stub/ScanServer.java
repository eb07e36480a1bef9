// Stand-in for the mpay scan server that ScanTask asks: a loopback HTTP server answering
// GET ?scan_type=X with {"code":0,"scan_type":"X"}.
package com.netease.mpay.oversea.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanServer {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private ScanServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scan", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                requests.incrementAndGet();
                String query = ex.getRequestURI().getRawQuery();
                String type = query != null && query.startsWith("scan_type=")
                        ? URLDecoder.decode(query.substring(10), "UTF-8") : "";
                byte[] body = ("{\"code\":0,\"scan_type\":\"" + type.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static ScanServer start(int port) throws IOException {
        return new ScanServer(port);
    }

    /** The address to put in the scan.serverUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/scan";
    }

    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ScanServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8380);
        System.out.println("scan server at " + s.url());
    }
}
