package chat.innovate.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved strings: the email and the push token. */
public class SharedPref {

    private final SharedPreferences prefs;

    public SharedPref(Context context) {
        // Every instance opens the same "chat" file, so instances made anywhere share their
        // values.
        prefs = context.getSharedPreferences("chat", Context.MODE_PRIVATE);
    }

    public void saveSharedPref(String key, String value) {
        // apply writes to disk later, but reads in this process see the value at once.
        prefs.edit().putString(key, value).apply();
    }

    /** "" when the key was never saved. */
    public String getStringSharedPref(String key) {
        return prefs.getString(key, "");
    }
}
