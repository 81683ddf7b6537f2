/*
 * Sign-up screen that creates a Firebase Authentication account from the email and password fields
 * and, on success, publishes the new profile to the Firebase Realtime Database. register checks
 * that no field is empty, shows a progress dialog and starts account creation; its completion
 * callback writes a User under Constants.usersPath plus the account uid, saves the email in
 * SharedPref, records the email under Constants.currentUsersPath plus the uid, then opens
 * MainActivity and finishes this screen. The auth-state listener only logs sign-in changes and is
 * registered only between onStart and onStop.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import chat.innovate.chat.DAO.SQLiteHelper;
import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.DialogUtils;
import chat.innovate.chat.utils.FontsUtils;
import chat.innovate.chat.utils.SharedPref;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class SignUpActivity extends Activity{

    private EditText email, user, pwd;
    private Button registerBttn;
    private FirebaseUser userFirebase;
    private DatabaseReference ref;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private TextView titleTxt;
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    void init() {
        SQLiteHelper anasSql = new SQLiteHelper(this,1);

        titleTxt = findViewById(R.id.titleTxt);
        email = findViewById(R.id.email);
        registerBttn = findViewById(R.id.btnReg);
        user = findViewById(R.id.username);
        pwd = findViewById(R.id.pwd);
        sharedPref = new SharedPref(this);
        registerBttn.setTypeface(FontsUtils.getCairoFont(this));
        pwd.setTypeface(FontsUtils.getCairoFont(this));
        user.setTypeface(FontsUtils.getCairoFont(this));
        titleTxt.setTypeface(FontsUtils.getCairoFont(this));
        email.setTypeface(FontsUtils.getCairoFont(this));


        // mAuth and mAuthListener must be set here, since onStart registers the listener on mAuth
        // and register calls into it.
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("LOG", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("LOG", "onAuthStateChanged:signed_out");
                }
            }
        };


    }

    /**
     * finish() removes this screen, so going back from MainActivity does not land on the sign-up
     * form again.
     */
    void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Removing the listener on each stop, paired with adding it in onStart, limits the logging to
     * while the screen is visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    public void register(View v) {
        // The dialog is shown before validation, so every exit path, including the early return
        // below, must dismiss it.
        final ProgressDialog dia = ProgressDialog.show(this,null,getString(R.string.alert_loading));
        String usernameTxt = user.getText().toString();
        final String emailTxt = email.getText().toString();
        final String passwordTxt = pwd.getText().toString();
        // Only empty fields are rejected; a field of spaces passes and goes to Firebase as typed.
        if (usernameTxt.length() <= 0 || passwordTxt.length() <= 0 || emailTxt.length() <= 0){
            dia.dismiss();
            DialogUtils.showDialog(this,getString(R.string.reg_error));
            return;
        }
        // Passing this activity ties the completion listener to the activity's lifecycle, so it is
        // removed if the activity stops before the task finishes.
        mAuth.createUserWithEmailAndPassword(emailTxt,passwordTxt).addOnCompleteListener(this,new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d("LOG", "createUserWithEmail:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()) {
                    DialogUtils.showDialog(SignUpActivity.this,getString(R.string.reg_error));
                } else {
                    // userFirebase must be set before addUserToOnlineUsers runs, because that
                    // method builds its path from this user's uid.
                    userFirebase = mAuth.getCurrentUser();
                    ref = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.usersPath + userFirebase.getUid());
                    User u = new User(user.getText().toString(),email.getText().toString(),"","");
                    u.setRegToken(sharedPref.getStringSharedPref("token"));
                    ref.setValue(u);
                    // Saved before addUserToOnlineUsers because that method reads the email back
                    // from SharedPref rather than taking it as an argument.
                    sharedPref.saveSharedPref("email",emailTxt);
                    addUserToOnlineUsers();
                    startMainActivity();
                }
                // Runs on both branches; on success startMainActivity has already called finish(),
                // and dismissing afterwards is still done here.
                dia.dismiss();
            }
        });
    }

    /**
     * Writes the signed-up email under the current-users path keyed by uid; any exception, such as
     * from a null userFirebase, is printed and skipped, and registration carries on to
     * MainActivity.
     */
    void addUserToOnlineUsers() {
        try {
            DatabaseReference onlineRef = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.currentUsersPath + userFirebase.getUid());
            onlineRef.setValue(sharedPref.getStringSharedPref("email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
