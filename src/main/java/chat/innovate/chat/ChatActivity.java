/*
 * Shows one two-party chat. It loads the cached history for the sender and recipient ids given in
 * the launching intent, then adds outgoing and incoming messages to the same list the adapter
 * displays. Outgoing text is cached locally and announced through a push notification. Picked
 * images are scaled, Base64-encoded with an IMG11= prefix and also pushed to the Firebase messages
 * node. Incoming messages arrive through the "addmsg" broadcast, which either reads the newest
 * cached row or starts a child listener on that node, and onDestroy releases both.
 */
package chat.innovate.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import chat.innovate.chat.DAO.MsgsCached;
import chat.innovate.chat.DAO.SQLiteHelper;
import chat.innovate.chat.adapters.ChatAdapter;
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.severConnections.SendNotification;
import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.FontsUtils;
import chat.innovate.chat.utils.ImageUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends AppCompatActivity {


    private String img;
    private String username;
    private ChatAdapter chatAdapter;
    /**
     * Shared by the adapter, the broadcast receiver and the child listener. loadFromDB replaces
     * this object, so it must run before the adapter is built, or the adapter would show a list
     * nothing else adds to.
     */
    private ArrayList<Conversation> convList;
    private EditText txt;
    private Button send;
    private DatabaseReference ref;
    private ListView lst;
    /**
     * from is the local side and to is the peer. Outgoing messages are written from→to, and
     * incoming ones are kept only when the peer sent them to from. regToken is the notification
     * target handed to SendNotification.
     */
    private String from , to , regToken;
    private BroadcastReceiver mReceiver;
    /**
     * Stays null until the first broadcast with a non-zero type, and that null check keeps a
     * second listener from being attached.
     */
    private ChildEventListener messagesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
    }
    void init(){

        ref = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.messagesPath);
        lst    = (ListView)findViewById(R.id.list);
        txt    = (EditText)findViewById(R.id.txt);
        txt.setTypeface(FontsUtils.getCairoFont(this));
        txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        send   = (Button)findViewById(R.id.btnSend);
        // All five extras are read from the launching intent, which must carry a Bundle, or
        // getExtras returns null and these calls throw.
        from    = getIntent().getExtras().getString("from");
        to    = getIntent().getExtras().getString("to");
        username    = getIntent().getExtras().getString("username");
        img    = getIntent().getExtras().getString("img");
        regToken    = getIntent().getExtras().getString("token");
        setupCustomBar(this , username);
        convList = new ArrayList<>();
        // Order matters: the list is loaded before the adapter wraps it, because loadFromDB swaps
        // in a new list object.
        loadConversationList();
        chatAdapter = new ChatAdapter(convList, this);
        lst.setAdapter(chatAdapter);
        scrollMyListViewToBottom();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing, but whitespace-only text still passes this length
                // check.
                if(txt.getText().toString().length() > 0){
                    sendMessage(txt.getText().toString());
                }
            }
        });


        // The receiver is registered after the adapter exists, because its callback calls
        // notifyDataSetChanged.
        addMessageListener();
    }
    /**
     * Although typed as Context, c is cast to AppCompatActivity and to Activity, so it must be an
     * activity with a support action bar.
     */
    public void setupCustomBar(final Context c , String title){
        ActionBar actionBar = ((AppCompatActivity)c).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View viewActionBar = ((Activity)c).getLayoutInflater().inflate(R.layout.actionbar_center_txt_right_photo, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        TextView titleTxt = (TextView) viewActionBar.findViewById(R.id.mytext);
        titleTxt.setTypeface(FontsUtils.getCairoFont(c));
        titleTxt.setText(title);

        Button btnPoto = (Button)viewActionBar.findViewById(R.id.btnPoto);

        btnPoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back to this activity's onActivityResult under request
                // code 1.
                startActivityForResult(pickPhoto, 1);//one can be replaced any integer

            }
        });
        actionBar.setCustomView(viewActionBar, params);

    }

    /**
     * A type of 0 means the message is already in the local cache, so only the latest row is read
     * back, and left out when it belongs to another pair. Any other type attaches the child
     * listener to the messages node, once. Both are released in onDestroy.
     */
    void addMessageListener(){
        IntentFilter intentFilter = new IntentFilter("addmsg");

        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if(intent.getExtras().getInt("type") == 0){
                    Conversation c = MsgsCached.getLastMsg(SQLiteHelper.getSql(ChatActivity.this) , from ,to);
                    if (c != null) convList.add(c);
                    chatAdapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                }
                else if (messagesListener == null) {
                    childListener();
                }
            }
        };
        this.registerReceiver(mReceiver,intentFilter);
    }

    private void loadConversationList(){
        loadFromDB();
    }
    void loadFromDB(){
        try {
            // On any exception the empty list created in init stays in place, so the screen opens
            // with no history instead of failing.
            convList = MsgsCached.getAllMsgs(SQLiteHelper.getSql(this) , from ,to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void childListener(){
        messagesListener = ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                Conversation c = new Conversation();
                // Only the four known keys are copied, and any other child is ignored.
                for(DataSnapshot x : dataSnapshot.getChildren()){
                    if(x.getKey().equals("from")){
                        c.setFrom(x.getValue().toString());
                    }
                    else if(x.getKey().equals("to")){
                        c.setTo(x.getValue().toString());
                    }

                    else if(x.getKey().equals("message")){
                        c.setMessage(x.getValue().toString());
                    }
                    else if(x.getKey().equals("date")){
                        c.setDate(x.getValue().toString());
                    }
                }

                // Keeps only messages the peer sent to this user. Each kept message is then
                // deleted from Firebase, so the node works as a delivery queue: the message is
                // shown and cached once and is not replayed when a listener attaches again.
                // Messages for other pairs stay for their own recipients.
                if(c.getTo().equals(from) && c.getFrom().equals(to)){
                    convList.add(c);
                    MsgsCached.addMsg(c, SQLiteHelper.getSql(ChatActivity.this));
                    chatAdapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                    dataSnapshot.getRef().removeValue();
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {


            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    private void scrollMyListViewToBottom() {
        // Posting defers the selection until the list has handled notifyDataSetChanged, so
        // getCount includes the row just added.
        lst.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lst.setSelection(chatAdapter.getCount() - 1);
            }
        });
    }


    void sendMessage(String msg){
        final Conversation c = new Conversation();
        // The timestamp is local wall-clock text in the yyyy/MM/dd HH:mm:ss pattern, and the
        // notification sends the same string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        c.setDate(dateFormat.format(date));
        c.setFrom(from);
        c.setTo(to);
        c.setMessage(msg);
        // Status 1 is set before any push, and send later overwrites it with 1 on success or 2 on
        // failure.
        c.setStatus(1);
        // The message is cached and shown before any network work, so it appears at once.
        MsgsCached.addMsg(c,SQLiteHelper.getSql(this));
        convList.add(c);
        chatAdapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
        txt.setText(null);
        // Only messages that start with IMG11, the prefix onActivityResult adds, are pushed to the
        // messages node. For those, the notification carries the bare marker IMG11 instead of the
        // Base64 payload, while text messages reach the notification with their full content.
        if(msg.startsWith("IMG11")){
            msg = "IMG11";
            send(c);
        }
        SendNotification.send("NEW MESSAGE", from, c.getDate(), msg,regToken);

    }

    /**
     * Pushes the message under a new unique key. The Conversation is the object already in
     * convList, so the status change shows after the redraw without adding it again.
     */
    public void send(final Conversation conversation) {
        ref.push().setValue(conversation).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    conversation.setStatus(1);
                } else {
                    conversation.setStatus(2);
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver comes from init, while the child listener exists only if a non-zero
        // broadcast arrived, hence the null check.
        unregisterReceiver(mReceiver);
        if (messagesListener != null) ref.removeEventListener(messagesListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupCustomBar closes the chat.
        if(item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The image is decoded in full, fitted into 300x300, saved as JPEG at
                        // quality 90 and Base64-encoded without line breaks. The IMG11= prefix is
                        // what sendMessage checks before pushing it to Firebase. Any exception,
                        // such as an unreadable stream, is logged and nothing is sent.
                        Uri selectedImage = data.getData();
                        InputStream iStream =   getContentResolver().openInputStream(selectedImage);
                        byte[] inputData = ImageUtils.getBytes(iStream);
                        Bitmap   scaledBitmap = BitmapFactory.decodeByteArray(inputData, 0, inputData.length);
                        scaledBitmap = ImageUtils.createScaledBitmap(scaledBitmap,300,300, ImageUtils.ScalingLogic.FIT);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                        encodedImage = "IMG11="+encodedImage;
                        sendMessage(encodedImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

        }

    }
}
