/*
 * start makes a fresh key pair with the JDK's keytool and loads it into one key store that serves
 * as both the server's key and its trust anchor. It then deletes the key file and opens an HTTPS
 * server on loopback. port, context and stop read what start sets, so each needs start to have run
 * first. Each POST body is split into decoded form fields, which are appended to posts after the
 * reply is sent.
 */
package example.appmaker;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the feedback service at https://appmaker.example/feedbackapp.php: takes the
 * form-encoded post that the feedback dialog sends, records its fields and prints them. It serves
 * HTTPS with a self-signed certificate for appmaker.example that the JDK's keytool makes at each
 * start; a client trusts it through context().
 * Run: java -cp target/classes example.appmaker.FeedbackServer [port, default 443]
 */
public class FeedbackServer
{
    /** The posts received, oldest first, each as its decoded form fields. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
    private HttpsServer server;
    private SSLContext context;

    public static void main(String[] args) throws Exception
    {
        FeedbackServer feedback = new FeedbackServer();
        feedback.start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Feedback service on port " + feedback.port());
    }

    /** Starts serving on the loopback address at port (0 picks a free one). */
    public void start(int port) throws IOException, GeneralSecurityException, InterruptedException
    {
        File store = new File(System.getProperty("java.io.tmpdir"), "feedback-" + System.nanoTime() + ".p12");
        char[] password = "feedback".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-keyalg", "RSA", "-alias", "appmaker", "-dname", "CN=appmaker.example",
            "-ext", "SAN=dns:appmaker.example", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "feedback").inheritIO().start();
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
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
            byte[] reply = "Thank you".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody())
            {
                body.write(reply);
            }
            posts.add(form);
            System.out.println("Feedback received: " + form);
        });
        server.start();
    }

    /** A TLS context that trusts this server's certificate. */
    public SSLContext context()
    {
        return context;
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
