/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved to preferences. Each data
 * message is either cached as a received text or passed on as a picture notice, then announced by
 * one "addmsg" broadcast.
 */
package chat.innovate.chat.severConnections;

import android.content.Intent;

import chat.innovate.chat.DAO.MsgsCached;
import chat.innovate.chat.DAO.SQLiteHelper;
import chat.innovate.chat.DAO.UsersCached;
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.SharedPref;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives what SendNotification sends. A text is cached as from the sender to this account and
 * broadcast as "addmsg" type 0; the "IMG11" marker of a picture, which waits under messagesPath,
 * as type 1.
 */
public class ChatMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        new SharedPref(this).saveSharedPref("token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent("addmsg");
        // Only an exact "IMG11" counts as a picture notice, and nothing is cached for it here.
        if ("IMG11".equals(data.get("message"))) {
            intent.putExtra("type", 1);
        } else {
            Conversation c = new Conversation();
            c.setFrom(data.get("from"));
            // The recipient is whichever email this device saved at sign-in.
            c.setTo(new SharedPref(this).getStringSharedPref("email"));
            c.setMessage(data.get("message"));
            c.setDate(data.get("date"));
            c.setStatus(1);
            SQLiteHelper sql = SQLiteHelper.getSql(this);
            MsgsCached.addMsg(c, sql);
            User sender = UsersCached.getUserInfo(sql, c.getFrom());
            // Only senders already in the users cache join the chat list; a message from an
            // unknown sender is still cached.
            if (sender != null) {
                UsersCached.AddUserToChatDB(sql, sender);
            }
            intent.putExtra("type", 0);
        }
        sendBroadcast(intent);
    }
}
