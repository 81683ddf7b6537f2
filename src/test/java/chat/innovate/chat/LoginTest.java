/*
 * Drives LoginActivity under Robolectric. A wrong password or an empty field brings up the
 * login_error dialog and starts nothing. Right credentials open MainActivity and finish the login
 * screen, and credentials already saved skip the form.
 */
package chat.innovate.chat;

import chat.innovate.chat.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppRun {

    @Test
    public void refusesAWrongPasswordThenSignsIn() {
        String uid = signIn(ME);
        // The saved email is emptied so the screen shows its form; savedCredentialsSignInAtOnce
        // shows that with it left in place MainActivity starts on its own.
        save("email", "");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.email, ME);
        type(login, R.id.pwd, "wrong");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_error), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.pwd, PASSWORD);
        click(login, R.id.btnLogin);
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());
        // After a good sign-in the saved password is expected empty, and the current-users node
        // under the uid must hold the email.
        assertEquals("", pref("password"));
        assertEquals(ME, read(Constants.currentUsersPath + uid));
    }

    @Test
    public void savedCredentialsSignInAtOnce() {
        signIn(ME);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Only the email is typed, so the empty password alone must bring the error and keep the
        // screen open.
        type(login, R.id.email, ME);
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_error), dialogMessage());
        assertFalse(login.isFinishing());
    }
}
