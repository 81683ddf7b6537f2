/*
 * Loads the Cairo typeface from assets on the first call and returns that same cached instance
 * from then on.
 */
package chat.innovate.chat.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsUtils {

    private static Typeface cairo;

    public static Typeface getCairoFont(Context context) {
        if (cairo == null) {
            cairo = Typeface.createFromAsset(context.getAssets(), "fonts/Cairo-Regular.ttf");
        }
        return cairo;
    }
}
