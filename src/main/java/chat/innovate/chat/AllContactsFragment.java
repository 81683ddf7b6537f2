/*
 * Shows all cached contacts, keeps the local cache in step with Firebase, and lets a broadcast
 * narrow the list. init reads the cache, shows a loading dialog when the cache is empty, and adds
 * a listener on Constants.usersPath that writes each remote user except the signed-in one into the
 * cache, reloads it and rebinds a UserAdapter. The first users update also starts a listener on
 * Constants.currentUsersPath, which refills onlineUsers and closes the dialog. A
 * "contactNotifications" broadcast swaps users for a filtered list, and tapping a row opens
 * ChatActivity. onDestroyView releases the listeners and receiver, and onDestroy deletes this
 * user's entry under the online path.
 */
package chat.innovate.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import chat.innovate.chat.DAO.SQLiteHelper;
import chat.innovate.chat.DAO.UsersCached;
import chat.innovate.chat.adapters.UserAdapter;
import chat.innovate.chat.models.User;
import chat.innovate.chat.utils.Constants;
import chat.innovate.chat.utils.FontsUtils;
import chat.innovate.chat.utils.SharedPref;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AllContactsFragment extends Fragment {


    private ListView lst;
    private TextView emptyUserTxt;
    private UserAdapter adapter;
    /**
     * Copy of the last cache load, which filter type 0 uses to restore the full list after
     * filtering.
     */
    private ArrayList<User> allUsers ;
    /**
     * The list bound to the adapter and read by item clicks; loads and filters replace it rather
     * than change it.
     */
    private ArrayList<User> users ;
    private ArrayList<User> onlineUsers;
    private FirebaseAuth mAuth;
    private SharedPref sharedPref;
    private DatabaseReference usersRef;
    private DatabaseReference currentUserRef;
    /**
     * onlineListener stays null until the first users update and is reset to null in
     * onDestroyView, so a new view adds it again.
     */
    private ValueEventListener usersListener, onlineListener;
    private BroadcastReceiver mReceiver;
    private FirebaseUser userFirebase;
    private ProgressDialog dia ;


    public AllContactsFragment() {
        // Required empty public constructor
    }
    /**
     * True only when the cache was empty at init; dia exists only in that case, which is why every
     * dia call checks this flag.
     */
    boolean noCachedContacts = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_allcontacts, container, false);

        init(v);

        return v;

    }


    void contactFilterListener(){

        // Extra "type" chooses the view: 0 restores the full list, 1 keeps cached users whose
        // email is online, 2 cuts a list of more than 50 down to its first 50.
        IntentFilter intentFilter = new IntentFilter("contactNotifications");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sender must put an int extra "type"; a bundle without that key reads as 0
                // and restores the full list.
                int type = intent.getExtras().getInt("type");

                if ( type == 0 ){
                    users = allUsers ;
                }
                else if (type ==1 ){
                    ArrayList<User> onUsers = new ArrayList<>() ;
                    for (int i =0 ; i<onlineUsers.size() ; i++){

                        // Online entries carry only an email, so each is looked up in the cache to
                        // get the full user, and emails missing from the cache are dropped.
                        User u = UsersCached.getUserInfo(SQLiteHelper.getSql(getActivity()) , onlineUsers.get(i).getEmail()) ;
                        if (u!=null) onUsers.add(u) ;
                    }
                    users = new ArrayList<>(onUsers) ;
                }
                else if (type ==2 ){
                    // Example: 120 users become users 0 to 49, while 30 users stay unchanged. The
                    // cut applies to whatever users currently holds, so after type 1 it trims the
                    // online list.
                    if (users.size()>50){

                        ArrayList<User> firstUsers = new ArrayList<>() ;
                        for (int i=0 ; i<50 ; i++){
                            firstUsers.add(users.get(i)) ;
                        }
                        users = new ArrayList<>(firstUsers) ;
                    }
                }

                // Any other type value leaves users unchanged but still binds a fresh adapter.
                adapter = new UserAdapter(users, onlineUsers , getActivity());
                lst.setAdapter(adapter);

            }
        };
        // Registered on the activity, so it has to be unregistered when the view goes, which
        // onDestroyView does.
        getActivity().registerReceiver(mReceiver, intentFilter);


    }

    void init(View root) {

        lst = (ListView) root.findViewById(R.id.list);
        emptyUserTxt = (TextView) root.findViewById(R.id.emptyUserTxt);
        emptyUserTxt.setTypeface(FontsUtils.getCairoFont(getActivity()));
        users = new ArrayList<>();
        onlineUsers = new ArrayList<>();
        sharedPref = new SharedPref(getActivity());

        // Read directly rather than through loadFromDB, so allUsers is not set until loadFromDB
        // runs further down.
        users =  UsersCached.getAllUsers(SQLiteHelper.getSql(getActivity()));
        if (users.size()<=0) noCachedContacts = true ;

        if (noCachedContacts){
            // The dialog can be cancelled by the user; otherwise the first online update or a
            // cancelled listener closes it.
            dia = ProgressDialog.show(getActivity(),
                    null, getString(R.string.alert_loading_first));
            dia.setCancelable(true);
        }

        mAuth = FirebaseAuth.getInstance();
        userFirebase = mAuth.getCurrentUser();

        usersRef = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.usersPath);
        usersListener = usersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot x : dataSnapshot.getChildren()){
                    User u = x.getValue(User.class);
                    // The signed-in user's own entry, matched against the email in SharedPref, is
                    // kept out of the cache.
                    if (!u.getEmail().equals(sharedPref.getStringSharedPref("email")))
                        UsersCached.addUser(u, SQLiteHelper.getSql(getActivity()));
                }

                // Reloading after the writes makes users and allUsers reflect the merged cache;
                // the rebind below drops any active filter.
                loadFromDB();

                updateEmptyUser();

                adapter = new UserAdapter(users, onlineUsers , getActivity());
                lst.setAdapter(adapter);

                // The online listener is added on the first users update only.
                if (onlineListener == null) getAllOnlineUser();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // dia exists only when the cache was empty, hence the flag check.
                if (noCachedContacts) dia.dismiss();
            }
        });

        // Binds the cached data right away so the list shows before the first Firebase update
        // arrives.
        loadFromDB();
        adapter = new UserAdapter(users, onlineUsers , getActivity());
        lst.setAdapter(adapter);
        updateEmptyUser();

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("from", sharedPref.getStringSharedPref("email"));
                intent.putExtra("to", users.get(i).getEmail());
                intent.putExtra("username", users.get(i).getUsername());
                intent.putExtra("img", users.get(i).getImg());
                intent.putExtra("token", users.get(i).getRegToken());
                startActivity(intent);
            }
        });

        contactFilterListener();

    }


    void loadFromDB() {

        try {
            users = UsersCached.getAllUsers(SQLiteHelper.getSql(getActivity()));
            allUsers = new ArrayList<>(users) ;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void updateEmptyUser() {

        if (users.size() <= 0) {
            emptyUserTxt.setVisibility(View.VISIBLE);
        } else {
            emptyUserTxt.setVisibility(View.GONE);
        }
    }


    /** Releases the listeners and the receiver that init set up for this view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        usersRef.removeEventListener(usersListener);
        // Guarded because the online listener exists only once a users update has arrived.
        if (onlineListener != null) currentUserRef.removeEventListener(onlineListener);
        onlineListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCurrentUser();
    }

    void removeCurrentUser(){
        // userFirebase is set in init, so this relies on init having run; deleting this node
        // removes the signed-in user from the data the online listeners read.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.currentUsersPath+userFirebase.getUid());
        ref.removeValue();
    }


    void getAllOnlineUser(){

        currentUserRef = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.currentUsersPath);
        onlineListener = currentUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                onlineUsers.clear();

                for (DataSnapshot x : dataSnapshot.getChildren()){
                    User u = new User();
                    u.setEmail(x.getValue().toString());
                    onlineUsers.add(u);
                }
                adapter.notifyDataSetChanged();
                // The first online update follows the first users update, so the dialog stays up
                // until both lists have loaded once.
                if (noCachedContacts && dia.isShowing()) dia.dismiss();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (noCachedContacts && dia.isShowing()) dia.dismiss();

            }
        });

    }


}
