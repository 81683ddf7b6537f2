/*
 * Tests ChatProfile and ChangeStatusActivity. The profile shows the stored email and status and
 * hands a status edit to ChangeStatusActivity, then writes the returned status into the user node.
 * A picked image is stored as Base64 JPEG under img, and logging out clears the saved credentials.
 * Results between activities are passed by hand: the test builds the started activity from the
 * recorded intent, then feeds its result code and intent back with receiveResult.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile and the status screen it opens. */
public class ProfileTest extends AppRun {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndStoresANewStatusAndPhoto() {
        String uid = signIn(ME);
        User me = user("Me", ME);
        me.setStatus("busy");
        ref(Constants.usersPath + uid).setValue(me);
        ChatProfile profile = Robolectric.setupActivity(ChatProfile.class);
        assertEquals(ME, text(profile, R.id.emailTxt));
        assertEquals("busy", text(profile, R.id.statusTxt));

        click(profile, R.id.statusTxt);
        Intent changeStatus = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChangeStatusActivity status = Robolectric.buildActivity(ChangeStatusActivity.class, changeStatus).setup().get();
        type(status, R.id.etStatus, "away");
        click(status, R.id.btnContinue);
        // Robolectric runs each activity alone, so the status screen's result is delivered to the
        // profile's onActivityResult here.
        shadowOf(profile).receiveResult(changeStatus, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("away", read(Constants.usersPath + uid + "/status"));
        // The regToken written with the user at the start must survive the status write, so only
        // the status child may change.
        assertEquals("Me-token", read(Constants.usersPath + uid + "/regToken"));

        click(profile, R.id.img);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A RESULT_OK with no data Uri must leave no dialog showing.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Uri photo = Uri.parse("content://media/external/images/media/2");
        // The content resolver is given PNG bytes for this Uri so the profile can open the picked
        // photo.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png(600, 300)));
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        byte[] jpeg = Base64.decode((String) read(Constants.usersPath + uid + "/img"), Base64.DEFAULT);
        // The picture made by png(600, 300) must come back from the img key as a JPEG 150 pixels
        // high.
        assertEquals(150, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
        // The status label shows the value returned earlier, not the one first read.
        assertEquals("away", text(profile, R.id.statusTxt));
    }

    @Test
    public void logoutClearsTheCredentialsAndOpensLogIn() {
        String uid = signIn(ME);
        ref(Constants.usersPath + uid).setValue(user("Me", ME));
        ChatProfile profile = Robolectric.setupActivity(ChatProfile.class);
        click(profile, R.id.LogoutTxt);
        assertEquals("", pref("email"));
        assertEquals("", pref("password"));
        assertEquals(LoginActivity.class.getName(), nextActivity(profile));
    }

    @Test
    public void cancellingTheStatusReturnsNothing() {
        ChangeStatusActivity status = Robolectric.setupActivity(ChangeStatusActivity.class);
        type(status, R.id.etStatus, "away");
        // Cancel must finish with RESULT_CANCELED and no result intent, even with text typed.
        click(status, R.id.btnCancel);
        assertTrue(status.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
        assertNull(shadowOf(status).getResultIntent());
    }
}
