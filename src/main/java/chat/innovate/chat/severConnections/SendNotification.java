/*
 * Builds an FCM data message, with title, from, date and message under "data" and the device token
 * under "to", and POSTs it as JSON with the server key in the Authorization header. Each call
 * returns at once and does the request on a new thread. Failures and non-200 answers are only
 * logged, so callers get no result.
 */
package chat.innovate.chat.severConnections;

import android.util.Log;

import chat.innovate.chat.utils.Constants;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a message to FCM for one device token; ChatMessagingService receives it there. */
public class SendNotification {

    public static void send(final String title, final String from, final String date, final String message,
                            final String token) {
        // Android refuses network I/O on the main thread, so the request runs on this thread
        // instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject().put("title", title).put("from", from)
                            .put("date", date).put("message", message);
                    byte[] body = new JSONObject().put("to", token).put("data", data).toString().getBytes("UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.fcmUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "key=" + Constants.fcmServerKey);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    // Reading the response code waits for FCM's reply before the connection is
                    // closed.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("SendNotification", "FCM answered " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("SendNotification", "sending failed", e);
                }
            }
        }).start();
    }
}
