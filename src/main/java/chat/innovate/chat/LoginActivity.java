/*
 * Signs the user in with Firebase email-and-password auth and, on success, saves the email, writes
 * it under the account's uid in the online-users node and replaces itself with MainActivity.
 * onCreate wires the two buttons, then skips the form when a saved email exists and Firebase still
 * reports a current user. Both the button path and the automatic entry end in enter, which needs a
 * current user and finishes this activity.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.DialogUtils;
import chat.innovate.chat.utils.SharedPref;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The launcher: signs in with an email and password, or goes on at once when the account saved by
 * the last sign-up or log-in is still signed in, and leads to SignUpActivity.
 */
public class LoginActivity extends Activity {

    private EditText email, pwd;
    private SharedPref sharedPref;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.pwd);
        sharedPref = new SharedPref(this);
        mAuth = FirebaseAuth.getInstance();
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(email.getText().toString(), pwd.getText().toString());
            }
        });
        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        // This check comes after the buttons are wired; because enter finishes the activity, the
        // form is never used when both conditions hold.
        String savedEmail = sharedPref.getStringSharedPref("email");
        if (savedEmail.length() > 0 && mAuth.getCurrentUser() != null) {
            enter(savedEmail);
        }
    }

    void login(final String emailTxt, final String passwordTxt) {
        // Empty fields get the same error as a failed sign-in, and no request is made.
        if (emailTxt.length() <= 0 || passwordTxt.length() <= 0) {
            DialogUtils.showDialog(this, getString(R.string.login_error));
            return;
        }
        // The listener is bound to this activity, so it is not called once the activity has
        // stopped.
        mAuth.signInWithEmailAndPassword(emailTxt, passwordTxt).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    DialogUtils.showDialog(LoginActivity.this, getString(R.string.login_error));
                    return;
                }
                // The email is saved only after success, so the next launch can enter directly
                // through the check in onCreate.
                sharedPref.saveSharedPref("email", emailTxt);
                enter(emailTxt);
            }
        });
    }

    /** Marks the signed-in account online and opens the main screen. */
    void enter(String emailTxt) {
        // getCurrentUser is not checked for null here; both callers reach this only while a user
        // is signed in.
        FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.currentUsersPath
                + mAuth.getCurrentUser().getUid()).setValue(emailTxt);
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
