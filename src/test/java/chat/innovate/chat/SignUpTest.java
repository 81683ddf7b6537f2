/*
 * Tests SignUpActivity reached from the login screen's sign-up button. A full form must create an
 * account and write the user node with username, email and the push token the messaging service
 * received. It must also put the email under the current-users path and open MainActivity. A
 * missing password or an email that already has an account brings up the reg_error dialog.
 */
package chat.innovate.chat;

import android.content.Intent;

import chat.innovate.chat.severConnections.ChatMessagingService;
import chat.innovate.chat.utils.Constants;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppRun {

    @Test
    public void signsUpFromTheLogInScreenWithThePushToken() {
        // The token handed to the service before sign-up is what regToken must hold afterwards.
        Robolectric.setupService(ChatMessagingService.class).onNewToken("device-token");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btnSignUp);
        Intent next = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        type(signUp, R.id.email, ME);
        type(signUp, R.id.username, "Me");
        type(signUp, R.id.pwd, PASSWORD);
        click(signUp, R.id.btnReg);

        assertEquals(MainActivity.class.getName(), nextActivity(signUp));
        // The uid of the signed-in account locates the new user node.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) read(Constants.usersPath + uid);
        assertEquals("Me", user.get("username"));
        assertEquals(ME, user.get("email"));
        assertEquals("device-token", user.get("regToken"));
        assertEquals(ME, read(Constants.currentUsersPath + uid));
        assertEquals("", pref("password"));
    }

    @Test
    public void anEmptyFieldOrATakenEmailIsRefused() {
        signIn(OTHER);
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.email, OTHER);
        type(signUp, R.id.username, "Other");
        // The first attempt has no password and must fail for the empty field.
        click(signUp, R.id.btnReg);
        assertEquals(signUp.getString(R.string.reg_error), dialogMessage());

        // With every field filled the email is still refused, since signIn(OTHER) ran first, and
        // no activity may start.
        type(signUp, R.id.pwd, PASSWORD);
        click(signUp, R.id.btnReg);
        assertEquals(signUp.getString(R.string.reg_error), dialogMessage());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
