/*
 * Replaces an AppCompat activity's action bar title with a centred TextView in the Cairo font.
 */
package chat.innovate.chat.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

public class CustomActionBar {

    /** An up arrow and the title centred in the Cairo font. */
    public static void setup(AppCompatActivity activity, String title) {
        // This is null when the activity's theme has no action bar, so the calls below need one.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so only the custom view's text shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView titleTxt = new TextView(activity);
        titleTxt.setTypeface(FontsUtils.getCairoFont(activity));
        titleTxt.setText(title);
        actionBar.setCustomView(titleTxt, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
