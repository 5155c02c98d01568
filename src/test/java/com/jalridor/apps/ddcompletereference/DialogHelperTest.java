/*
 * Posts the feedback dialog's form to a local FeedbackServer and checks what arrives there. The
 * dialog's request names a fixed host, so the JVM's https proxy properties send it through
 * tunnelTo's one-shot CONNECT proxy to the server's port. The default HTTPS socket factory is
 * switched to the server's TLS context so its certificate is accepted. The finally block restores
 * both properties and the factory and shuts the proxy and server down, because these settings are
 * global to the JVM.
 */
package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import example.appmaker.FeedbackServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest
{
    /**
     * Written by the proxy thread and read by the test only after the post has arrived.
     */
    private String tunnelled = "";

    /** A proxy that tunnels one CONNECT to the local port, whatever host it names, and keeps its request line. */
    private ServerSocket tunnelTo(int port) throws IOException
    {
        // Port 0 takes any free port; a backlog of 1 is enough for the single connection.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = proxy.accept(); Socket service = new Socket(InetAddress.getLoopbackAddress(), port))
            {
                InputStream in = client.getInputStream();
                String head = "";
                // Reads byte by byte up to the blank line that ends the CONNECT head, or to the
                // end of the stream, so no tunnelled TLS bytes are consumed.
                for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) != -1; )
                {
                    head += (char) c;
                }
                tunnelled = head.substring(0, head.indexOf("\r\n"));
                // Once the 200 reply is sent, the client starts TLS over this same socket.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // One thread copies client to service while this thread copies service to client,
                // so both directions flow at once.
                new Thread(() -> {
                    try
                    {
                        in.transferTo(service.getOutputStream());
                    }
                    catch (IOException e)
                    {
                    }
                }).start();
                service.getInputStream().transferTo(client.getOutputStream());
            }
            catch (IOException e)
            {
            }
        }).start();
        return proxy;
    }

    @Test
    public void feedbackFormIsPostedToTheFeedbackService() throws Exception
    {
        FeedbackServer server = new FeedbackServer();
        // Port 0 lets the server choose a free port, read back through port().
        server.start(0);
        // the service's host name is fixed in the code, so the request reaches the server through a
        // proxy, and the form goes over TLS to a certificate for that name
        ServerSocket proxy = tunnelTo(server.port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + proxy.getLocalPort());
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.context().getSocketFactory());
        try
        {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DialogHelper.showFeedbackDialog(activity, "D&D Complete Reference");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.textMail)).setText("player@mail.example");
            ((EditText) dialog.findViewById(R.id.textComment)).setText("More monsters & maps, please");
            ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(4);
            dialog.findViewById(R.id.ButtonSubmit).performClick();

            // The form is sent in the background, so the test waits until the server has recorded
            // a post.
            StartFlow.await("the feedback post", () -> !server.posts.isEmpty());
            Map<String, String> expected = new TreeMap<String, String>();
            expected.put("mail", "player@mail.example");
            expected.put("appname", activity.getString(R.string.app_name));
            expected.put("comments", "More monsters & maps, please");
            // The rating set as 4 arrives as the float text "4.0".
            expected.put("rating", "4.0");
            assertEquals(1, server.posts.size());
            assertEquals(expected, server.posts.get(0));
            // The proxy saw the service's fixed host name on port 443, not the local address.
            assertEquals("CONNECT appmaker.example:443 HTTP/1.1", tunnelled);
        }
        finally
        {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
            proxy.close();
            server.stop();
        }
    }
}
