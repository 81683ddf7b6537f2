/*
 * Hosts the chat list and contact list fragments, and turns menu choices into either the profile
 * screen or a "contactNotifications" broadcast whose "type" extra is the item id.
 */
package chat.innovate.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The chats and the contacts, one above the other. The menu opens the profile or sends
 * AllContactsFragment one of its contact views: 0 all, 1 online, 2 the first 50.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept apart from the ids 0 to 2, which are broadcast as contact view types.
     */
    private static final int PROFILE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores both fragments itself; adding them
        // again would stack duplicates in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chats, new AllChatFragment())
                    .add(R.id.contacts, new AllContactsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.allContacts);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.onlineContacts);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.firstContacts);
        menu.add(Menu.NONE, PROFILE, Menu.NONE, R.string.profileName);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == PROFILE) {
            startActivity(new Intent(this, ChatProfile.class));
        } else {
            // For example, choosing the online contacts item sends type 1; any id but PROFILE is
            // broadcast as it stands.
            sendBroadcast(new Intent("contactNotifications").putExtra("type", item.getItemId()));
        }
        return true;
    }
}
