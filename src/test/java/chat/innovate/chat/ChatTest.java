/*
 * Drives ChatActivity through Robolectric with ME signed in and PEER cached as a user. Each test
 * checks what appears in the list, the SQLite cache, the messages node and the FCM posts caught by
 * AppRun's local listener. Pushed messages are fed straight into
 * ChatMessagingService.onMessageReceived, and the main looper is then idled so its broadcast
 * reaches the open chat.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chat.innovate.chat.DAO.MsgsCached;
import chat.innovate.chat.DAO.UsersCached;
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.severConnections.ChatMessagingService;
import chat.innovate.chat.utils.Constants;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A chat with PEER: its history, sending text and pictures, and receiving them by push. */
public class ChatTest extends AppRun {

    @Before
    public void peerIsAContact() {
        signIn(ME);
        // AppRun.user caches PEER with regToken "Peer-token".
        UsersCached.addUser(user("Peer", PEER), sql);
    }

    private ActivityController<ChatActivity> chat() {
        // The extras name both sides, PEER's display name, an empty photo and the token that sends
        // should target.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("from", ME).putExtra("to", PEER)
                .putExtra("username", "Peer").putExtra("img", "").putExtra("token", "Peer-token");
        // setup() takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private ChatActivity openChat() {
        return chat().get();
    }

    private static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.list);
    }

    private static List<String> messages(ChatActivity chat) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list(chat).getCount(); i++) {
            messages.add(((Conversation) list(chat).getItemAtPosition(i)).getMessage());
        }
        return messages;
    }

    private static JSONObject notification(BlockingQueue<String> fcm) throws Exception {
        // SendNotification posts from its own thread, so this waits up to ten seconds; a timeout
        // returns null, and the JSONObject constructor then fails the test.
        return new JSONObject(fcm.poll(10, TimeUnit.SECONDS));
    }

    private static RemoteMessage push(String from, String message) {
        // Uses the same four data keys that SendNotification puts under "data".
        return new RemoteMessage(Map.of("title", "NEW MESSAGE", "from", from, "date", "2026/12/12 10:00:00",
                "message", message));
    }

    @Test
    public void showsThePairsHistoryAndSendsTextButNotEmptyInput() throws Exception {
        BlockingQueue<String> fcm = fcm();
        MsgsCached.addMsg(msg(PEER, ME, "hi"), sql);
        MsgsCached.addMsg(msg(OTHER, ME, "not this chat"), sql);
        ChatActivity chat = openChat();
        assertEquals(List.of("hi"), messages(chat));

        // Clicked while the field is empty; the next assertion shows this added nothing.
        click(chat, R.id.btnSend);
        type(chat, R.id.txt, "hello");
        click(chat, R.id.btnSend);
        assertEquals(List.of("hi", "hello"), messages(chat));
        assertEquals("hello", ((TextView) row(list(chat), 1).findViewById(R.id.msgTxt)).getText().toString());
        // Two messages are cached: the earlier "hi" and the sent "hello"; OTHER's message belongs
        // to another pair.
        assertEquals(2, MsgsCached.getAllMsgs(sql, ME, PEER).size());
        JSONObject sent = notification(fcm);
        assertEquals("Peer-token", sent.getString("to"));
        assertEquals("hello", sent.getJSONObject("data").getString("message"));
        assertEquals(ME, sent.getJSONObject("data").getString("from"));
    }

    @Test
    public void aPickedPictureIsScaledCachedPushedAndNotified() throws Exception {
        BlockingQueue<String> fcm = fcm();
        ChatActivity chat = openChat();
        chat.getWindow().getDecorView().findViewById(R.id.btnPoto).performClick();
        // Choosing a picture starts an activity for result; its intent is kept so the test can
        // answer it below.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The resolver returns a 600x300 PNG for the uri that the result carries.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(600, 300)));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        String message = messages(chat).get(0);
        byte[] jpeg = Base64.decode(message.substring("IMG11=".length()), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 600x300 picture arrives as 300x150: both sides are halved and the aspect ratio is
        // kept.
        assertEquals(300, sent.getWidth());
        assertEquals(150, sent.getHeight());
        assertEquals(message, MsgsCached.getAllMsgs(sql, ME, PEER).get(0).getMessage());
        Map<?, ?> pushed = (Map<?, ?>) ((Map<?, ?>) read(Constants.messagesPath)).values().iterator().next();
        assertEquals(message, pushed.get("message"));
        // The number comes back from the database as a Long, so the expected value is 1L.
        assertEquals(1L, pushed.get("status"));
        // The push carries only the marker, not the picture itself.
        assertEquals("IMG11", notification(fcm).getJSONObject("data").getString("message"));
    }

    @Test
    public void aPushedTextShowsInTheOpenChatAndStaysCachedButAThirdUsersDoesNot() {
        ChatActivity chat = openChat();
        ChatMessagingService service = Robolectric.setupService(ChatMessagingService.class);
        service.onMessageReceived(push(PEER, "hello me"));
        idle();
        service.onMessageReceived(push(OTHER, "from a third user"));
        idle();
        assertEquals(List.of("hello me"), messages(chat));
        // Reopening shows the text from the cache, not just from the live broadcast.
        assertEquals(List.of("hello me"), messages(openChat()));
        // OTHER's push was cached as a message, but since OTHER is not a cached user it did not
        // become a chat.
        assertEquals(1, UsersCached.getAllChatUsers(sql).size());
        assertEquals(PEER, UsersCached.getAllChatUsers(sql).get(0).getEmail());
    }

    @Test
    public void eachPushedPictureIsTakenFromTheMessagesNodeOnce() {
        ActivityController<ChatActivity> closed = chat();
        ChatActivity chat = closed.get();
        ChatMessagingService service = Robolectric.setupService(ChatMessagingService.class);
        // A picture addressed to OTHER stays in the node throughout; the final count of 1 shows
        // only ME's pictures were taken.
        ref(Constants.messagesPath).push().setValue(msg(PEER, OTHER, picture()));
        for (int i = 1; i <= 3; i++) {
            ref(Constants.messagesPath).push().setValue(msg(PEER, ME, picture()));
            // Each round adds one picture and one notice, and the list must grow by exactly one,
            // so no picture is shown twice.
            service.onMessageReceived(push(PEER, "IMG11"));
            idle();
            assertEquals(i, messages(chat).size());
        }
        assertEquals(View.VISIBLE, row(list(chat), 0).findViewById(R.id.pic).getVisibility());
        assertEquals(3, MsgsCached.getAllMsgs(sql, ME, PEER).size());
        // Only OTHER's picture is left, so each of ME's was removed once taken.
        assertEquals(1, ((Map<?, ?>) read(Constants.messagesPath)).size());

        // A closed chat takes no more pictures: the one pushed now shows in the chat opened again.
        closed.destroy();
        chat = openChat();
        ref(Constants.messagesPath).push().setValue(msg(PEER, ME, picture()));
        service.onMessageReceived(push(PEER, "IMG11"));
        idle();
        assertEquals(4, messages(chat).size());
        // Four, not five, so the picture was cached once after the first chat was destroyed.
        assertEquals(4, MsgsCached.getAllMsgs(sql, ME, PEER).size());
    }
}
