/*
 * Binds each User to an item_user row, decoding a Base64 photo when one is set and showing an
 * online mark when any entry of the shared online list has the same email.
 */
package chat.innovate.chat.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chat.innovate.chat.R;
import chat.innovate.chat.models.User;

import java.util.ArrayList;

/**
 * A row per user: username, status, photo and a mark when the user's email is online. onlineUsers
 * is the caller's list, so notifyDataSetChanged shows its changes.
 */
public class UserAdapter extends ArrayAdapter<User> {

    private final ArrayList<User> onlineUsers;

    public UserAdapter(ArrayList<User> users, ArrayList<User> onlineUsers, Context context) {
        super(context, 0, users);
        this.onlineUsers = onlineUsers;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_user, parent, false);
        }
        User user = getItem(position);
        ((TextView) view.findViewById(R.id.username)).setText(user.getUsername());
        ((TextView) view.findViewById(R.id.statusTxt)).setText(user.getStatus());
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // Null and empty images both fall back to the noPhoto colour, so the decoder is only
        // called when there is text to decode.
        if (user.getImg() == null || user.getImg().isEmpty()) {
            img.setImageResource(R.color.noPhoto);
        } else {
            byte[] decoded = Base64.decode(user.getImg(), Base64.DEFAULT);
            img.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
        }
        boolean online = false;
        // This scans the whole online list for each row and does not stop at a match; each user's
        // email must be non-null or equals throws.
        for (User onlineUser : onlineUsers) {
            online |= user.getEmail().equals(onlineUser.getEmail());
        }
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not the
        // user is online.
        view.findViewById(R.id.online).setVisibility(online ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
