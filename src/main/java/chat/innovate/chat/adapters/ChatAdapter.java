/*
 * Binds each Conversation to an item_msg row, decoding picture messages from Base64 into a bitmap
 * and colouring each row by whether its sender equals the email saved when the adapter was built.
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
import chat.innovate.chat.models.Conversation;
import chat.innovate.chat.utils.SharedPref;

import java.util.ArrayList;

/**
 * A row per message: the text, or the picture of a message starting "IMG11=", and its date. The
 * signed-in account's messages and the peer's have their own colours; status 2 is marked unsent.
 */
public class ChatAdapter extends ArrayAdapter<Conversation> {

    private static final String PICTURE = "IMG11=";

    /**
     * Read once in the constructor, so a later change to the saved email does not reach an
     * existing adapter.
     */
    private final String ownEmail;

    public ChatAdapter(ArrayList<Conversation> conversations, Context context) {
        super(context, 0, conversations);
        ownEmail = new SharedPref(context).getStringSharedPref("email");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every visibility and text below is set on each call; nothing stays
        // from the message the row showed before.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_msg, parent, false);
        }
        Conversation c = getItem(position);
        TextView msgTxt = (TextView) view.findViewById(R.id.msgTxt);
        ImageView pic = (ImageView) view.findViewById(R.id.pic);
        boolean picture = c.getMessage().startsWith(PICTURE);
        msgTxt.setVisibility(picture ? View.GONE : View.VISIBLE);
        pic.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (picture) {
            // The six marker characters are cut off first, so only the Base64 text after "IMG11="
            // reaches the decoder.
            byte[] decoded = Base64.decode(c.getMessage().substring(PICTURE.length()), Base64.DEFAULT);
            pic.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
        } else {
            msgTxt.setText(c.getMessage());
        }
        ((TextView) view.findViewById(R.id.dateTxt)).setText(c.getDate());
        // Any status other than 2 hides the mark, including 1 for sent.
        view.findViewById(R.id.failed).setVisibility(c.getStatus() == 2 ? View.VISIBLE : View.GONE);
        view.setBackgroundResource(ownEmail.equals(c.getFrom()) ? R.color.msgOwn : R.color.msgPeer);
        return view;
    }
}
