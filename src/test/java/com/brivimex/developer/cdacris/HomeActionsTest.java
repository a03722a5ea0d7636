/*
 * Drives the Home screen through its actions against the local server. The complaint form is
 * checked for its warnings on a missing GPS fix, a missing type, a short vehicle number and a
 * place outside the served area, and for success within it. The tests also cover feedback that is
 * too short and then accepted, a radio stream that fails and then plays, logout returning to the
 * login form, and the two buttons that open web pages at the server's address.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HomeActionsTest extends AppTestBase {
    @Test
    public void complaintWarnsThenReachesTheServer() throws Exception {
        shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = home();
        View form = home.findViewById(R.id.ComplainLayout);
        assertEquals(View.INVISIBLE, form.getVisibility());
        click(home, R.id.Switch);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(2);
        type(home, R.id.VehicleNumber, "LEB-1234");
        click(home, R.id.submitcomplain);
        dialogSaying("GPS Location Not Found", 10).dismiss();

        shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(33.6700, 73.0200);
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(0);
        click(home, R.id.submitcomplain);
        dialogSaying("Complaint Type Not Selected", 1).dismiss();
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(2);
        // A one-letter number is refused as invalid before anything is sent.
        type(home, R.id.VehicleNumber, "L");
        click(home, R.id.submitcomplain);
        dialogSaying("Invalid Vehicle Number", 1).dismiss();
        // None of the three refused submissions reached the server.
        assertEquals(0, server.complaintCount());

        type(home, R.id.VehicleNumber, "LEB-1234");
        click(home, R.id.submitcomplain);
        dialogSaying("Complaint submitted successfully", 10).dismiss();
        assertEquals(View.INVISIBLE, form.getVisibility());
        // The accepted complaint is stored locally, so the highest complaint id is 1.
        assertEquals(1, app().db.getMax_ComplaintID());

        click(home, R.id.Switch);
        // This fix lies outside the served area.
        moveTo(31.5200, 74.3500);
        click(home, R.id.submitcomplain);
        dialogSaying("Out of our Juridiction", 10);
        assertEquals(View.INVISIBLE, form.getVisibility());
        // The out-of-area complaint is still sent to the server, for 2 in all, and the form is
        // hidden again.
        assertEquals(2, server.complaintCount());
    }

    @Test
    public void feedbackAsksAgainWhenShortThenThanks() throws Exception {
        HomeActivity home = home();
        click(home, R.id.btnFeed);
        Dialog feed = ShadowDialog.getLatestDialog();
        TextView text = feed.findViewById(R.id.feedtext);
        text.setText("ok");
        // "ok" is too short. The dialog stays open and the field's hint asks again.
        feed.findViewById(R.id.feedyes).performClick();
        assertEquals("Please Enter Valid Feedback", text.getHint().toString());
        assertTrue(feed.isShowing());
        text.setText("Clear signs on the expressway");
        feed.findViewById(R.id.feedyes).performClick();
        dialogSaying("Your Feedback submitted successfully", 10);
        assertEquals("[Clear signs on the expressway]", server.feedback().toString());
    }

    @Test
    public void radioPlaysAndStops() throws Exception {
        String stream = "http://s21.myradiostream.com:9520/;";
        // The first attempt to open the stream fails with an IOException. The radio icon must stay
        // in its idle state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("unreachable"));
        HomeActivity home = home();
        ImageButton radio = home.findViewById(R.id.Radiob);
        MediaPlayer player = app().mediaPlayer;
        click(home, R.id.Radiob);
        waitFor("the failed stream", () -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_radio, shadowOf(radio.getDrawable()).getCreatedFromResId());

        // Clearing the registered exception lets the next attempt succeed, with media info of
        // 60000 ms duration.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(home, R.id.Radiob);
        waitFor("the stream", player::isPlaying, 10);
        assertEquals(R.drawable.ic_radio_playing, shadowOf(radio.getDrawable()).getCreatedFromResId());
        click(home, R.id.Radiob);
        // A second click while playing stops the player and restores the idle icon.
        assertTrue(!player.isPlaying());
        assertEquals(R.drawable.ic_radio, shadowOf(radio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutClearsTheUserAndShowsTheForm() throws Exception {
        HomeActivity home = home();
        click(home, R.id.LogoutBtn);
        // Logout stores an empty string as the user id rather than removing the key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("UserID1", null));
        Login login = next(home, Login.class);
        waitFor("the form", () -> login.findViewById(R.id.LoginUP).getVisibility() == View.VISIBLE, 10);
    }

    @Test
    public void journeyTimeAndSpeedSummaryOpenTheirPages() throws Exception {
        HomeActivity home = home();
        String site = "http://127.0.0.1:" + server.port() + "/cris/";
        click(home, R.id.TravelTime);
        WebView page = next(home, ActivityTime.class).findViewById(R.id.view);
        // Both pages load from the server address that AppTestBase set, under its cris path.
        assertEquals(site + "journey-time-activity.php", shadowOf(page).getLastLoadedUrl());
        click(home, R.id.BtnChat);
        page = next(home, TrafficGraph.class).findViewById(R.id.view);
        assertEquals(site + "speed-summary-activity.php", shadowOf(page).getLastLoadedUrl());
    }
}
