/*
 * Shows a message in an alert whose single OK button only closes it; the null listener adds no
 * action.
 */
package chat.innovate.chat.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
