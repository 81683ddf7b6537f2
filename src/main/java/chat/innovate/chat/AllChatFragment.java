/*
 * Shows the cached chat users in a list, marks which of them are online, and opens ChatActivity
 * for a tapped row. init builds the views, fills users from UsersCached.getAllChatUsers and binds
 * a UserAdapter that shares onlineUsers. It then adds a Firebase listener on
 * Constants.currentUsersPath, which refills onlineUsers in place and tells the adapter to redraw.
 * onResume reloads the cache and binds a new adapter, and onDestroyView removes the listener.
 */
package chat.innovate.chat;

import android.content.Intent;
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AllChatFragment extends Fragment {


    private ListView lst ;
    private TextView emptyUserTxt ;
    private UserAdapter adapter  ;
    /**
     * Replaced on every loadFromDB, so the click listener always reads the list that was loaded
     * most recently.
     */
    private ArrayList<User> users ;
    /**
     * The same list object is passed to every adapter and is cleared and refilled in place by the
     * listener, so adapters see changes without being rebound; each entry has only its email set.
     */
    private ArrayList<User> onlineUsers ;
    private SharedPref sharedPref ;
    private DatabaseReference currentUserRef ;
    private ValueEventListener onlineListener ;


    public AllChatFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_allchat, container, false);

        init(v);
        return v ;
    }

    void init(View root){

        lst = (ListView)root.findViewById(R.id.list);
        emptyUserTxt = (TextView)root.findViewById(R.id.emptyUserTxt);
        emptyUserTxt.setTypeface(FontsUtils.getCairoFont(getActivity()));
        users = new ArrayList<>() ;
        onlineUsers = new ArrayList<>() ;
        sharedPref = new SharedPref(getActivity()) ;
        loadFromDB();
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getActivity() , ChatActivity.class);
                intent.putExtra("from" , sharedPref.getStringSharedPref("email"));
                // Position i indexes users directly, which lines up with the rows because users
                // and the bound adapter are set together in loadFromDB.
                intent.putExtra("to" , users.get(i).getEmail());
                intent.putExtra("username" , users.get(i).getUsername());
                intent.putExtra("img" , users.get(i).getImg());
                intent.putExtra("token" , users.get(i).getRegToken());
                startActivity(intent);
            }
        });
        // Runs after loadFromDB has assigned the adapter, because onDataChange calls
        // adapter.notifyDataSetChanged.
        getAllOnlineUser();
        updateEmptyUser();

    }




    void loadFromDB(){

        try{
            // On any exception the stack trace is printed and the previous users and adapter stay
            // in place.
            users =  UsersCached.getAllChatUsers(SQLiteHelper.getSql(getActivity()));
            adapter = new UserAdapter(users, onlineUsers , getActivity());
            lst.setAdapter(adapter);
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up chats cached since the view was built; each call binds a fresh
        // adapter that still shares onlineUsers.
        loadFromDB();
        updateEmptyUser();
    }

    /** Removes the online listener that init added for this view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // currentUserRef and onlineListener are set by getAllOnlineUser during init, so this
        // depends on onCreateView having run.
        currentUserRef.removeEventListener(onlineListener);
    }

    void updateEmptyUser (){
        try{

            // An empty list shows emptyUserTxt, and one or more users hide it.
            if (users.size()<=0){
                emptyUserTxt.setVisibility(View.VISIBLE);
            }
            else {
                emptyUserTxt.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }



    void getAllOnlineUser(){

        currentUserRef = FirebaseDatabase.getInstance().getReferenceFromUrl(Constants.currentUsersPath);
        onlineListener = currentUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                onlineUsers.clear();
                for (DataSnapshot x : dataSnapshot.getChildren()){
                    User u = new User();
                    // Each child's value is taken as an email through toString, and no other User
                    // field is filled.
                    u.setEmail(x.getValue().toString());
                    onlineUsers.add(u);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



}
