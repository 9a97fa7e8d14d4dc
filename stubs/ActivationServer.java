// Stand-in for the activation server, which can't be had here: it refuses every code.
// Run: java stubs/ActivationServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class ActivationServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/check_activation.php", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (var body = exchange.getResponseBody()) {
                body.write("{\"status\":\"blocked\"}".getBytes());
            }
        });
        server.start();
    }
}
