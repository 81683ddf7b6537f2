/*
 * Checks MainActivity's chats and contacts tabs against users written to the database and to the
 * local chat cache. Each tab holds its own list, found inside its container view. Each row shows a
 * username and an online mark that is visible only for users under the current-users path.
 * Clicking a row must start ChatActivity with from, to and token extras. The tests write data
 * before building the activity and call idle() before reading a list, since the lists are filled
 * after setup.
 */
package chat.innovate.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chat.innovate.chat.DAO.UsersCached;
import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its chats and contacts lists and its menu. */
public class MainTest extends AppRun {

    /**
     * Both containers hold a view with the id list, so the search starts at the container to pick
     * the right one.
     */
    private static ListView list(MainActivity main, int container) {
        return (ListView) main.findViewById(container).findViewById(R.id.list);
    }

    private static void assertRow(ListView list, int position, String username, int onlineMark) {
        View row = row(list, position);
        assertEquals(username, ((TextView) row.findViewById(R.id.username)).getText().toString());
        assertEquals(onlineMark, row.findViewById(R.id.online).getVisibility());
    }

    /**
     * The click must be the latest start: from is the signed-in email, to is the peer's email and
     * token is the peer's regToken.
     */
    private static void assertOpensChatWith(MainActivity main, ListView list, int position, User peer) {
        shadowOf(list).performItemClick(position);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ME, chat.getStringExtra("from"));
        assertEquals(peer.getEmail(), chat.getStringExtra("to"));
        assertEquals(peer.getRegToken(), chat.getStringExtra("token"));
    }

    @Test
    public void contactsComeFromTheUsersNodeWithOnlineMarks() {
        String uid = signIn(ME);
        ref(Constants.usersPath + uid).setValue(user("Me", ME));
        ref(Constants.usersPath + "o").setValue(user("Other", OTHER));
        User peer = user("Peer", PEER);
        ref(Constants.usersPath + "p").setValue(peer);
        ref(Constants.currentUsersPath + uid).setValue(ME);
        ref(Constants.currentUsersPath + "p").setValue(PEER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView contacts = list(controller.get(), R.id.contacts);

        // Three users are written but two rows are expected: the signed-in user's own node is left
        // out. Other has no current-users entry, so its mark is INVISIBLE, while Peer's is
        // VISIBLE.
        assertEquals(2, contacts.getCount());
        assertRow(contacts, 0, "Other", View.INVISIBLE);
        assertRow(contacts, 1, "Peer", View.VISIBLE);
        assertOpensChatWith(controller.get(), contacts, 1, peer);

        // After destroy, a user written later must not reach the cache, which still holds two
        // users. The signed-in user's online entry must be gone while the peer's stays.
        controller.destroy();
        ref(Constants.usersPath + "n").setValue(user("New", "new@chat.test"));
        assertEquals(2, UsersCached.getAllUsers(sql).size());
        assertNull(read(Constants.currentUsersPath + uid));
        assertEquals(PEER, read(Constants.currentUsersPath + "p"));
    }

    @Test
    public void menuShowsAllOnlineOrTheFirstFiftyContactsAndTheProfile() {
        signIn(ME);
        // The %02d keys u00 to u54 sort in number order; plain u9 would sort after u10.
        for (int i = 0; i < 55; i++) {
            ref(Constants.usersPath + String.format("u%02d", i)).setValue(user("U" + i, i + "@chat.test"));
        }
        // Only u03 is online, so the online filter must leave exactly row U3.
        ref(Constants.currentUsersPath + "u03").setValue("3@chat.test");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        ListView contacts = list(main, R.id.contacts);
        assertEquals(55, contacts.getCount());

        // Menu positions as the test uses them: 1 shows online users only, 0 shows all 55 again, 2
        // the first fifty and 3 opens ChatProfile.
        shadowOf(main).clickMenuItem(1);
        idle();
        assertEquals(1, contacts.getCount());
        assertRow(contacts, 0, "U3", View.VISIBLE);

        shadowOf(main).clickMenuItem(0);
        idle();
        assertEquals(55, contacts.getCount());

        shadowOf(main).clickMenuItem(2);
        idle();
        // Fifty of 55 rows, with U0 first and U49 last, so the five cut are U50 to U54.
        assertEquals(50, contacts.getCount());
        assertRow(contacts, 0, "U0", View.INVISIBLE);
        assertRow(contacts, 49, "U49", View.INVISIBLE);

        shadowOf(main).clickMenuItem(3);
        assertEquals(ChatProfile.class.getName(), nextActivity(main));
    }

    @Test
    public void chatsListTheCachedChatUsersWithOnlineMarks() {
        signIn(ME);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        ListView chats = list(main, R.id.chats);
        View emptyUserTxt = main.findViewById(R.id.chats).findViewById(R.id.emptyUserTxt);
        // With nothing in the chat cache the empty-list text is shown.
        assertEquals(View.VISIBLE, emptyUserTxt.getVisibility());

        User peer = user("Peer", PEER);
        UsersCached.AddUserToChatDB(sql, peer);
        ref(Constants.currentUsersPath + "p").setValue(PEER);
        // The peer is put only into the cache, and pause then resume is what the test relies on to
        // rebuild the chats list from it.
        controller.pause().resume();
        chats = list(main, R.id.chats);
        assertEquals(View.GONE, emptyUserTxt.getVisibility());
        assertEquals(1, chats.getCount());
        assertRow(chats, 0, "Peer", View.VISIBLE);
        assertOpensChatWith(main, chats, 0, peer);
    }
}
