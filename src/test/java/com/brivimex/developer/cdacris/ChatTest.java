/*
 * Tests the Chat screen against the local server. A sent line is shown on the user's side, stored
 * in the chats table with direction 1 and received by the server. Enter sends as well. The control
 * room's answer appears while the chat is open and is left for the app's NewMessage flag once it
 * is closed. Another test checks that a refused user gets a failure dialog and no line.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {
    private ActivityController<Chat> chat(String userId) {
        // Chat reads the server address and the user id from these extras.
        return Robolectric.buildActivity(Chat.class, new Intent(app(), Chat.class)
                .putExtra("ServerIP", "127.0.0.1:" + server.port()).putExtra("UserID", userId)).setup();
    }

    private static String line(Chat chat, int i) {
        // This returns the text of the adapter's i-th ChatMessage.
        return ((ChatMessage) ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getItem(i)).message;
    }

    @Test
    public void sentMessageIsStoredAndShownAndControlRoomAnswerAppears() throws Exception {
        HomeActivity home = home();
        ActivityController<Chat> open = chat(home.LoggedInUserID);
        Chat chat = open.get();
        type(chat, R.id.msg, "Where is the tow truck?");
        assertTrue(chat.findViewById(R.id.send).performClick());
        // A new text is typed before the reply arrives. The shown and stored line must still be
        // the first text.
        type(chat, R.id.msg, "Thanks"); // typed while the message is on its way
        waitFor("Sent", () -> "Sent".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals("[Where is the tow truck?]", server.chatLines().toString());
        // Lines in the list carry two trailing newlines after the sent text.
        assertEquals("Where is the tow truck?\n\n", line(chat, 0));
        assertTrue(((ChatMessage) ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getItem(0)).side);
        try (Cursor c = app().db.getReadableDatabase().rawQuery("SELECT direction, text FROM chats", null)) {
            assertTrue(c.moveToFirst());
            // Direction 1 marks a line from the user.
            assertEquals("1 Where is the tow truck?", c.getInt(0) + " " + c.getString(1));
        }

        type(chat, R.id.msg, "Is it near G-9?");
        // An Enter key press on the field sends as the send button does.
        chat.findViewById(R.id.msg).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the second line", () -> ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getCount() == 2, 10);
        assertEquals("[Where is the tow truck?, Is it near G-9?]", server.chatLines().toString());
        // The field must be enabled again once the send has finished.
        assertTrue(chat.findViewById(R.id.msg).isEnabled());

        server.sendControlRoomMessage(home.LoggedInUserID, "Ten minutes away");
        waitFor("the answer", () -> ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getCount() == 3, 10);
        assertEquals("Ten minutes away\n\n", line(chat, 2));

        open.destroy();
        server.sendControlRoomMessage(home.LoggedInUserID, "Are you there?");
        // With the chat destroyed, the server's next message only sets the app's NewMessage flag.
        waitFor("the next message", () -> app().NewMessage, 10);
        // The test waits past another polling interval to show that nothing clears the flag once
        // the chat is closed.
        Thread.sleep(1500);
        idle();
        assertTrue(app().NewMessage); // a closed chat takes no more messages
    }

    @Test
    public void refusedMessageSaysSo() throws Exception {
        // The server refuses user id 999, so no line may be added.
        Chat chat = chat("999").get();
        type(chat, R.id.msg, "Hello");
        click(chat, R.id.send);
        dialogSaying("Message Sent Fail", 10);
        assertEquals(0, ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getCount());
    }
}
