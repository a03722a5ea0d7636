package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {
    private Chat chat(String userId) {
        return start(Chat.class, new Intent(app(), Chat.class)
                .putExtra("ServerIP", "127.0.0.1:" + server.port()).putExtra("UserID", userId));
    }

    private static String line(Chat chat, int i) {
        return ((ChatMessage) ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getItem(i)).message;
    }

    @Test
    public void sentMessageIsStoredAndShownAndControlRoomAnswerAppears() throws Exception {
        HomeActivity home = home();
        Chat chat = chat(home.LoggedInUserID);
        type(chat, R.id.msg, "Where is the tow truck?");
        click(chat, R.id.send);
        waitFor("Sent", () -> "Sent".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals("[Where is the tow truck?]", server.chatLines().toString());
        assertEquals("Where is the tow truck?\n\n", line(chat, 0));
        assertTrue(((ChatMessage) ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getItem(0)).side);
        try (Cursor c = app().db.getReadableDatabase().rawQuery("SELECT direction, text FROM chats", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1 Where is the tow truck?", c.getInt(0) + " " + c.getString(1));
        }

        server.sendControlRoomMessage(home.LoggedInUserID, "Ten minutes away");
        waitFor("the answer", () -> ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getCount() == 2, 10);
        assertEquals("Ten minutes away\n\n", line(chat, 1));
    }

    @Test
    public void refusedMessageSaysSo() throws Exception {
        Chat chat = chat("999");
        type(chat, R.id.msg, "Hello");
        click(chat, R.id.send);
        dialogSaying("Message Sent Fail", 10);
        assertEquals(0, ((ListView) chat.findViewById(R.id.msgview)).getAdapter().getCount());
    }
}
