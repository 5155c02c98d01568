package com.jalridor.apps.ddcompletereference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import example.appmaker.FeedbackServer;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest
{
    @Test
    public void feedbackFormIsPostedToTheFeedbackService() throws Exception
    {
        FeedbackServer server = new FeedbackServer();
        server.start(0);
        // the service's host name is fixed in the code, so the request reaches the server as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        try
        {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DialogHelper.showFeedbackDialog(activity, "D&D Complete Reference");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.textMail)).setText("player@mail.example");
            ((EditText) dialog.findViewById(R.id.textComment)).setText("More monsters & maps, please");
            ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(4);
            dialog.findViewById(R.id.ButtonSubmit).performClick();

            StartFlow.await("the feedback post", () -> !server.posts.isEmpty());
            Map<String, String> expected = new TreeMap<String, String>();
            expected.put("mail", "player@mail.example");
            expected.put("appname", activity.getString(R.string.app_name));
            expected.put("comments", "More monsters & maps, please");
            expected.put("rating", "4.0");
            assertEquals(1, server.posts.size());
            assertEquals(expected, server.posts.get(0));
        }
        finally
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
