/*
 * Stand-in for the bank's virtual-account service that AgentDBProc.createVA posts to (setting bniva.url).
 * It is not the bank's service: it reads the posted JSON and answers resp_code "0000" with a
 * virtual-account number made from the userlogin, or "0030" (format error) when no userlogin is given.
 * Start it with:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=va.VirtualAccountStub -Dexec.args=8089
 */
package va;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class VirtualAccountStub {

    /** Starts the stand-in on localhost's port (0 takes a free one); the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        Gson gson = new Gson();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            HashMap request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), HashMap.class);
            Object userlogin = request.get("userlogin");
            HashMap reply = new HashMap();
            reply.put("rrn", request.get("rrn"));
            if (userlogin == null || userlogin.toString().isEmpty()) {
                reply.put("resp_code", "0030");
            } else {
                reply.put("resp_code", "0000");
                reply.put("va_number", "988" + userlogin);
            }
            byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("virtual-account stand-in at http://localhost:" + port + "/");
    }
}
