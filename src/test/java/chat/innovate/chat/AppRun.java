/*
 * Base class for the Robolectric tests. Before each test it resets static state in SQLiteHelper,
 * FirebaseDatabase and FirebaseAuth through reflection and points FCM sends away from the real
 * service; after each test it stops any local FCM listener. Subclasses use signIn, fcm, read and
 * the view helpers, and read and signIn rely on the Firebase calls finishing before they return.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chat.innovate.chat.DAO.SQLiteHelper;
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.SharedPref;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a clean start, the signed-in account ME, and ways to read the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRun {

    /**
     * Three distinct accounts: ME is the signed-in one, PEER the chat partner, and OTHER a third
     * user whose messages the chat tests keep out.
     */
    static final String ME = "me@chat.test", PEER = "peer@chat.test", OTHER = "other@chat.test";
    static final String PASSWORD = "secret";

    Context app;
    SQLiteHelper sql;
    private HttpServer fcm;

    /** Empties what the app and the stand-ins keep in static fields between tests. */
    @Before
    public void cleanStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is set first, so getSql on the next line does not see the previous test's helper.
        field(SQLiteHelper.class, "anasSQL").set(null, null);
        sql = SQLiteHelper.getSql(app);
        // Clearing in place empties the very objects getInstance returns, so nothing kept in root,
        // registrations or users survives into the next test.
        Object database = FirebaseDatabase.getInstance(), auth = FirebaseAuth.getInstance();
        ((Map<?, ?>) field(FirebaseDatabase.class, "root").get(database)).clear();
        ((Collection<?>) field(FirebaseDatabase.class, "registrations").get(database)).clear();
        ((Map<?, ?>) field(FirebaseAuth.class, "users").get(auth)).clear();
        field(FirebaseAuth.class, "currentUser").set(auth, null);
        // Points to a local address where these tests start no listener, so a test that never
        // calls fcm() cannot reach FCM; its failed sends are only logged.
        Constants.fcmUrl = "http://127.0.0.1:9/";
    }

    @After
    public void stopFcm() {
        // The field is null when the test never called fcm(); JUnit makes a new instance per test,
        // so it starts null each time.
        if (fcm != null) {
            fcm.stop(0);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, and setAccessible opens
     * private ones.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A listener on this machine for FCM's send address; each request body lands in the queue. */
    BlockingQueue<String> fcm() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back below to build the send
        // address.
        fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fcm.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 200 with length -1 sends no body, and SendNotification logs nothing for a 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        fcm.start();
        Constants.fcmUrl = "http://127.0.0.1:" + fcm.getAddress().getPort() + "/fcm/send";
        return bodies;
    }

    /** Makes the account, signed in, and saves its email, as a sign-up leaves them; gives its uid. */
    String signIn(String email) {
        // The returned Task is not awaited; getCurrentUser is read straight after, so the account
        // must be current as soon as create returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        save("email", email);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    void save(String key, String value) {
        new SharedPref(app).saveSharedPref(key, value);
    }

    String pref(String key) {
        return new SharedPref(app).getStringSharedPref(key);
    }

    static DatabaseReference ref(String url) {
        return FirebaseDatabase.getInstance().getReferenceFromUrl(url);
    }

    /** The value at url as a listener sees it: a leaf's value or a node's map. */
    static Object read(String url) {
        // A one-element array lets the anonymous listener write the result; null comes back unless
        // onDataChange runs inside addValueEventListener.
        final Object[] value = new Object[1];
        ref(url).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    static User user(String username, String email) {
        User user = new User(username, email, "", "");
        // For example, "Peer" gets "Peer-token", the token ChatTest opens the chat with and
        // expects as the send target.
        user.setRegToken(username + "-token");
        return user;
    }

    static Conversation msg(String from, String to, String message) {
        Conversation c = new Conversation();
        c.setFrom(from);
        c.setTo(to);
        c.setMessage(message);
        c.setDate("2026/12/12 10:00:00");
        return c;
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap of the given size; PNG is lossless, so decoding it gives back the
        // same dimensions.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String picture() {
        return "IMG11=" + Base64.encodeToString(png(4, 4), Base64.NO_WRAP);
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted callbacks and broadcasts have
        // happened before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The message of the alert on screen, which is closed, or null when none shows. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the alert means the next call returns null unless a new one shows, so an old
        // alert is never read twice.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    static String nextActivity(Activity activity) {
        // Takes the oldest started intent off the activity's queue; with none left, the null
        // intent makes getComponent throw.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so this works without the list
        // having laid out its children.
        return list.getAdapter().getView(position, null, list);
    }
}
