/*
 * Drives HomeActivity under Robolectric against the StandInServer held in the inherited server
 * field, checking what reaches the app object and its database. The tests cover four cases: a full
 * first load followed by a change-only refresh; a destroyed Home that must ignore a control-room
 * message and a location fix; the update prompt for optional and forced versions; and a
 * control-room message that is saved, held until text-to-speech reports ready, then spoken once.
 * Results arrive asynchronously, so each check is polled with a time bound.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

public class HomeTest extends AppTestBase {
    @Test
    public void dataSyncLoadsAllOnceThenOnlyChanges() throws Exception {
        home();
        DBHandler db = app().db;
        waitFor("the first load", () -> loaded(db), 20);
        List<List_Helper> list = db.GetListBox();
        // Each row reads type, text, phone and font colour. Type 0 rows are zones carrying their
        // contact number. Type 1 rows are sectors whose phone field holds their message count, so
        // Srinagar Highway with seeded messages 1 and 2 gives 2. Its colour 2 is the highest
        // priority among those active messages.
        String[] rows = {"0 Islamabad North 051-9261991 0", "1 Srinagar Highway 2 2", "1 Margalla Road 1 3",
                "0 Islamabad South 051-9261992 0", "1 Islamabad Expressway 2 2", "1 Park Road 0 0"};
        assertEquals(rows.length, list.size());
        for (int i = 0; i < rows.length; i++) {
            List_Helper row = list.get(i);
            assertEquals(rows[i], row.Header_type + " " + row.Header_Text + " " + row.Header_Phone + " " + row.Header_Font_Color);
            // Zone rows carry no messages, while a sector's message list must be as long as the
            // count in its phone field.
            assertEquals(row.Header_type == 0 ? 0 : Integer.parseInt(row.Header_Phone), row.Messages.size());
        }
        // Five of the six seeded messages are active; the inactive Park Road one is not counted.
        assertEquals(5, db.GetMessages().size());

        // Reactivates message 6 with priority 3. The server gives it a new revision, so it alone
        // is sent on the next change-only request.
        server.updateMessage(6, "Park Road closed for a rally", 1, 3);
        // Row 5 is Park Road, and its count moving from 0 to 1 shows the refresh reached the
        // database.
        waitFor("the changed message", () -> db.GetListBox().get(5).Header_Phone.equals("1"), 15);
        assertEquals("Park Road closed for a rally", db.GetListBox().get(5).Messages.get(0).getText());
        assertEquals(3, db.GetListBox().get(5).Header_Font_Color);
        // With message 6 active again, all six are counted.
        assertEquals(6, db.GetMessages().size());
        waitFor("the markers", () -> db.GetMarker().size() == 5, 10);
    }

    @Test
    public void closedHomeNoLongerAsksOrListens() throws Exception {
        // Home is destroyed at once, then the server queues a message for its user id and the
        // location moves. About seven seconds later, neither the new-message flag nor MyLocation
        // may be set.
        signedIn("Amina", "03001234567");
        ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class).setup();
        closed.destroy();
        server.sendControlRoomMessage(closed.get().LoggedInUserID, "Anyone there?");
        moveTo(33.6700, 73.0200);
        // The sleeps give any timer still running after destroy time to fire before the main
        // looper is drained.
        Thread.sleep(6000);
        idle();
        Thread.sleep(1000);
        idle();
        assertFalse(app().NewMessage);
        assertNull(app().MyLocation);
    }

    @Test
    public void newerVersionAsksForUpdateAndForcedOneHasNoLater() throws Exception {
        // With latest 10 and minimum 0, the server answers app_update 1 for any version below 10.
        // The prompt appearing shows the app is below 10, and in this optional case the negative
        // button stays visible.
        server.setAppVersion(10, 0);
        HomeActivity first = home();
        AlertDialog prompt = (AlertDialog) dialogSaying("New version is available", 10);
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.dismiss();
        // Cancelling the first Home's MainTimer keeps it quiet, so only the second Home can raise
        // the next prompt.
        first.MainTimer.cancel();

        // Minimum 10 makes the server answer app_update 2, the forced case, where the negative
        // button is gone and the positive one stays.
        server.setAppVersion(10, 10);
        start(HomeActivity.class, null);
        prompt = (AlertDialog) dialogSaying("New version is available", 10);
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void controlRoomMessageIsStoredAndSpokenOnceSpeechIsReady() throws Exception {
        HomeActivity home = home();
        // The server hands out the queued text once, oldest first, on this user's next
        // check-new-updates request.
        server.sendControlRoomMessage(home.LoggedInUserID, "Tow truck is on its way");
        waitFor("the message", () -> app().NewMessage, 10);
        assertEquals("Tow truck is on its way", app().NewMessageText);
        try (Cursor c = app().db.getReadableDatabase().rawQuery("SELECT direction, text FROM chats", null)) {
            assertTrue(c.moveToFirst());
            // Incoming control-room text is stored with direction 0.
            assertEquals("0 Tow truck is on its way", c.getInt(0) + " " + c.getString(1));
        }
        assertEquals(1, app().PendingVoices.size());

        // Home asks for the TTS data check through an activity started for result. Answering it
        // with a pass lets Home create the TextToSpeech engine.
        Intent check = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(home).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Over five seconds pass before onInit, and nothing may be spoken while the engine is not
        // initialised.
        Thread.sleep(5500);
        idle();
        assertTrue(tts.getSpokenTextList().isEmpty());
        // Only after onInit reports SUCCESS is the pending text spoken. The check uses endsWith
        // because the spoken line may carry a prefix before the message.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor("the speech", () -> tts.getSpokenTextList().size() == 1, 10);
        assertTrue(tts.getLastSpokenText().endsWith("Tow truck is on its way"));
        assertTrue(app().PendingVoices.isEmpty());
        // A second wait checks that the emptied queue is not spoken again.
        Thread.sleep(5500);
        idle();
        assertEquals(1, tts.getSpokenTextList().size());
    }
}
