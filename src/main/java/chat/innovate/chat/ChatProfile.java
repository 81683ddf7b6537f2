/*
 * Shows and edits the signed-in user's profile, stored under that user's node in Firebase. On each
 * resume it binds the views and attaches a value listener, which copies the node's fields into one
 * shared User object and fills in the avatar and status text. Picking an avatar from the camera or
 * gallery, or getting a new status back from ChangeStatusActivity, updates that same User object
 * and writes it back whole with setValue. Logout blanks the saved credentials and restarts at
 * LoginActivity in a fresh task.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.CustomActionBar;
import chat.innovate.chat.utils.FontsUtils;
import chat.innovate.chat.utils.ImageUtils;
import chat.innovate.chat.utils.RoundedImageView;
import chat.innovate.chat.utils.SharedPref;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatProfile extends AppCompatActivity {


    /**
     * Request code for the camera/gallery chooser. The status screen uses 101, so onActivityResult
     * can tell the two results apart.
     */
    private int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 0     ;


    private SharedPref sharedPref;

    private Button logout;

    private TextView statusTxt;
    private TextView emailTxt;
    private RoundedImageView img;

    private DatabaseReference ref;
    /**
     * Kept so onPause can detach the exact listener that setup attached, since each resume
     * attaches a new one.
     */
    private ValueEventListener userListener;

    private FirebaseAuth mAuth;
    private FirebaseUser userFirebase;
    private ProgressDialog dia;
    /**
     * The listener and both edit paths share this single User. setValue writes every field it
     * holds, so an edit relies on the listener having copied the current values first.
     */
    private User u = new User();
    /**
     * Target file for a camera capture. It is kept in a field because the camera writes there and
     * onActivityResult reads it back.
     */
    private Uri outputFileUri;
    private Uri selectedImageUri;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_profile);

    }

    /**
     * setup runs on every resume, including returns from the chooser and the status screen, so the
     * views and the value listener are bound again each time. onPause removes that listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ref.removeEventListener(userListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    void setup(){
        // The dialog stays up until the value listener reports data or cancellation.
        dia = ProgressDialog.show(this, null, getString(R.string.alert_loading));
        actionBar = getSupportActionBar();
        CustomActionBar.setup(this , getString(R.string.profileName));


        mAuth = FirebaseAuth.getInstance();
        sharedPref = new SharedPref(this);
        userFirebase = mAuth.getCurrentUser();
        // Needs a signed-in user: the node path is usersPath followed by the uid, and
        // getCurrentUser returning null would throw here.
        ref = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.usersPath+userFirebase.getUid());


        emailTxt = (TextView)findViewById(R.id.emailTxt);
        statusTxt = (TextView)findViewById(R.id.statusTxt);
        img = (RoundedImageView)findViewById(R.id.img);

        logout = (Button)findViewById(R.id.LogoutTxt);



        emailTxt.setText(sharedPref.getStringSharedPref("email"));
        statusTxt.setText(getString(R.string.status));


        emailTxt.setTypeface(FontsUtils.getCairoFont(this));
        statusTxt.setTypeface(FontsUtils.getCairoFont(this));
        logout.setTypeface(FontsUtils.getCairoFont(this));


        statusTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatProfile.this , ChangeStatusActivity.class), 101);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved credentials are blanked to empty strings, not removed.
                sharedPref.saveSharedPref("email" , "");
                sharedPref.saveSharedPref("password" , "");
                Intent intent = new Intent(ChatProfile.this, LoginActivity.class);
                // These flags start LoginActivity in a new task and clear the existing one, so
                // Back cannot return to the profile.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                openImageIntent();

            }

        });


        userListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only the five known keys are copied, and each snapshot overwrites the matching
                // fields of u in place.
                for (DataSnapshot x : dataSnapshot.getChildren()) {
                    if(x.getKey().equals("email")){
                        u.setEmail(x.getValue().toString());
                    }else if(x.getKey().equals("img")){
                        u.setImg(x.getValue().toString());
                    }
                    else if(x.getKey().equals("status")){
                        u.setStatus(x.getValue().toString());
                    }
                    else if(x.getKey().equals("username")){
                        u.setUsername(x.getValue().toString());
                    }
                    else if(x.getKey().equals("regToken")){
                        u.setRegToken(x.getValue().toString());
                    }
                }
                // An empty image or status string leaves what the view already shows.
                if(!u.getImg().equals("")){
                    // Base64.DEFAULT also decodes the NO_WRAP output written by save.
                    byte[] decodedString = Base64.decode(u.getImg(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    img.setImageBitmap(decodedByte);
                }
                if(!u.getStatus().equals("")){
                    statusTxt.setText(u.getStatus());
                }

                dia.dismiss();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dia.dismiss();
            }
        });
    }


    private void openImageIntent() {

// Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory() +  File.separator + "tmp" + File.separator);
        // Captured photos go to tmp/img_<millis>.jpg on external storage. The timestamp gives each
        // capture its own name unless two start in the same millisecond.
        root.mkdir();
        final String fname = "img_"+ System.currentTimeMillis() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

// Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per camera app, each pointed at the same output file, so the
        // chooser lists every camera next to the gallery picker.
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

// Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

// Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

// Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // This callback runs before onResume, so it still uses the views and ref from the previous
        // setup call.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                final ProgressDialog dia = ProgressDialog.show(this, null, getString(R.string.alert_loading));
                if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                    final boolean isCamera;
                    // A null Intent counts as the camera, which saved to outputFileUri. An Intent
                    // without an action is a gallery pick whose Uri is in getData. An action equal
                    // to ACTION_IMAGE_CAPTURE is also treated as the camera.
                    if (data == null) {
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }

                    if (isCamera) {
                        selectedImageUri = outputFileUri;
                        save( dia , selectedImageUri);

                    } else {
                        selectedImageUri = data == null ? null : data.getData();
                        save(dia , selectedImageUri);
                    }
                }

            }
        }
        else if(requestCode == 101){
            if (resultCode == Activity.RESULT_OK) {
                // The status screen must return a "status" extra. It is shown, stored in u, and
                // the whole user is written back.
                String status = data.getExtras().getString("status");
                statusTxt.setText(status);
                u.setStatus(status);
                ref.setValue(u);

            }
        }

    }
    /**
     * Picasso shows the picked image at once. The stored copy is fitted into 300x300, saved as
     * JPEG at quality 90 and Base64 without line breaks. Any exception is logged and ends the
     * loading dialog.
     */
    public void save(ProgressDialog dia , Uri selectedImageUri)
    {
        try {
            Picasso.with(this)
                    .load(selectedImageUri)
                    .into(img);
            // Opening through the content resolver reads both the file Uri the camera wrote and
            // the content Uris that gallery apps return.
            InputStream iStream =   getContentResolver().openInputStream(selectedImageUri);
            byte[] inputData = ImageUtils.getBytes(iStream);


            Bitmap   scaledBitmap = BitmapFactory.decodeByteArray(inputData, 0, inputData.length);
            scaledBitmap = ImageUtils.createScaledBitmap(scaledBitmap,300,300, ImageUtils.ScalingLogic.FIT);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

            u.setImg(encodedImage);

            // Writes the whole user node, replacing img and keeping the other fields as u holds
            // them.
            ref.setValue(u);
            dia.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
            dia.dismiss();
        }
    }
}
