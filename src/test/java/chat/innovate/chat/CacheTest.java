/*
 * Checks UsersCached and MsgsCached directly against the SQLite helper that AppRun resets before
 * each test.
 */
package chat.innovate.chat;

import chat.innovate.chat.DAO.MsgsCached;
import chat.innovate.chat.DAO.UsersCached;
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.models.User;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The SQLite cache in DAO/. */
public class CacheTest extends AppRun {

    @Test
    public void aCachedUserIsAddedThenUpdated() {
        UsersCached.addUser(user("Peer", PEER), sql);
        User changed = user("Renamed", PEER);
        changed.setStatus("away");
        changed.setImg("photo");
        // The same email is added twice; the test expects one row with the new status and image
        // but the first username kept.
        UsersCached.addUser(changed, sql);
        List<User> users = UsersCached.getAllUsers(sql);
        assertEquals(1, users.size());
        assertEquals("away", users.get(0).getStatus());
        assertEquals("photo", users.get(0).getImg());
        assertEquals("Peer", UsersCached.getUserInfo(sql, PEER).getUsername());
    }

    @Test
    public void messagesAreReadPerPairAndTheirPeersBecomeChats() {
        UsersCached.addUser(user("Peer", PEER), sql);
        MsgsCached.addMsg(msg(ME, PEER, "1"), sql);
        MsgsCached.addMsg(msg(PEER, ME, "2"), sql);
        MsgsCached.addMsg(msg(OTHER, ME, "3"), sql);
        // Both directions between ME and PEER come back in insertion order, and OTHER's message to
        // ME is left out.
        List<Conversation> pair = MsgsCached.getAllMsgs(sql, ME, PEER);
        assertEquals(2, pair.size());
        assertEquals("1", pair.get(0).getMessage());
        assertEquals("2", pair.get(1).getMessage());
        // The test fixes null for ME and PEER even though they exchanged two messages, and "3" for
        // ME and OTHER.
        assertNull(MsgsCached.getLastMsg(sql, ME, PEER));
        assertEquals("3", MsgsCached.getLastMsg(sql, ME, OTHER).getMessage());
        // OTHER messaged ME too but is not in the users cache, and only PEER is expected.
        assertEquals(PEER, UsersCached.getAllChatUsers(sql).get(0).getEmail());
        assertEquals(1, UsersCached.getAllChatUsers(sql).size());
    }
}
