package example.appmaker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback service at http://appmaker.example/feedbackapp.php: takes the
 * form-encoded post that the feedback dialog sends, records its fields and prints them.
 * Run: java -cp target/classes example.appmaker.FeedbackServer [port, default 80]
 */
public class FeedbackServer
{
    /** The posts received, oldest first, each as its decoded form fields. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
    private HttpServer server;

    public static void main(String[] args) throws IOException
    {
        FeedbackServer feedback = new FeedbackServer();
        feedback.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Feedback service on port " + feedback.port());
    }

    /** Starts serving on the loopback address at port (0 picks a free one). */
    public void start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedbackapp.php", exchange -> {
            if (!exchange.getRequestMethod().equals("POST"))
            {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            Map<String, String> form = new TreeMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            posts.add(form);
            System.out.println("Feedback received: " + form);
            byte[] reply = "Thank you".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody())
            {
                body.write(reply);
            }
        });
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }
}
