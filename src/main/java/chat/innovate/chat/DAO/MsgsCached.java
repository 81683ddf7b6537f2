/*
 * Stores chat messages in the local Messages table and reads them back for one pair of users.
 * Writes go through addMsg, which inserts the message row and then copies the recipient's cached
 * profile from Users into ChatUsers. Reads load every row, or only the newest one, with a raw
 * query and pick out the conversation in Java by matching sender and recipient in either
 * direction. Every method reaches the database through the SQLiteHelper passed in.
 */
package chat.innovate.chat.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chat.innovate.chat.models.Conversation;

import java.util.ArrayList;

public class MsgsCached {

    /**
     * The message is inserted before the recipient lookup, so if the user step throws (for example
     * when getUserInfo finds no Users row for c.getTo() and returns null), the message stays
     * stored; any exception from either step is printed and swallowed.
     */
    public static void addMsg(Conversation c, SQLiteHelper sqLiteHelper) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        try {
            AddMSGToDatabase(db, c);
            UsersCached.AddUserToChatDB(sqLiteHelper, UsersCached.getUserInfo(sqLiteHelper,c.getTo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the id column is
     * AUTOINCREMENT, so it is not set here.
     */
    public static long AddMSGToDatabase(SQLiteDatabase db, Conversation c) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.FROM, c.getFrom());
        values.put(SQLiteHelper.TO, c.getTo());
        values.put(SQLiteHelper.MSG, c.getMessage());
        values.put(SQLiteHelper.DATE, c.getDate());
        long id = db.insert(SQLiteHelper.MSGS, null, values);
        return id;
    }


    /**
     * Scans the whole table and keeps the rows of one conversation; with from="a" and to="b", rows
     * a→b and b→a are kept and a→c is dropped. Order is whatever the unordered SELECT returns, and
     * an empty table gives an empty list.
     */
    public static ArrayList<Conversation> getAllMsgs(SQLiteHelper anasSql, String from, String to) {
        ArrayList<Conversation> msgs = new ArrayList<>();
        Cursor cursor = getAllMsg(anasSql);
        if (cursor.moveToFirst()) {
            do {
                Conversation c = new Conversation();
                c.setFrom(cursor.getString(cursor.getColumnIndex(SQLiteHelper.FROM)));
                c.setTo(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TO)));
                c.setMessage(cursor.getString(cursor.getColumnIndex(SQLiteHelper.MSG)));
                c.setDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.DATE)));



                // && binds tighter than ||, so this reads as (sent by `to` to `from`) or (sent by
                // `from` to `to`).
                if (c.getTo().equals(from) && c.getFrom().equals(to) ||
                        c.getFrom().equals(from) && c.getTo().equals(to)) {
                    msgs.add(c);
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgs;
    }


    /**
     * Only the single newest row in the whole table is examined, so this returns null unless that
     * row is between `from` and `to`, in either direction.
     */
    public static Conversation getLastMsg(SQLiteHelper anasSql, String from, String to) {
        Cursor cursor = getLastMsg(anasSql);
        if (cursor.moveToFirst()) {
                Conversation c = new Conversation();
                c.setFrom(cursor.getString(cursor.getColumnIndex(SQLiteHelper.FROM)));
                c.setTo(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TO)));
                c.setMessage(cursor.getString(cursor.getColumnIndex(SQLiteHelper.MSG)));
                c.setDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.DATE)));

                if (c.getTo().equals(from) && c.getFrom().equals(to) ||
                        c.getFrom().equals(from) && c.getTo().equals(to)) {
                    // Closed here because the early return skips the close below.
                    cursor.close();
                    return c;
                }

        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }



    private static Cursor getAllMsg(SQLiteHelper anasSql) {
        String query = "SELECT  * FROM " + SQLiteHelper.MSGS;

        Cursor cursor = anasSql.getWritableDatabase().rawQuery(query, null);
        return cursor;
    }

    private static Cursor getLastMsg(SQLiteHelper anasSql) {
        // Highest id means most recently inserted, because AUTOINCREMENT ids grow with each
        // insert.
        String query = "SELECT * FROM " + SQLiteHelper.MSGS + " ORDER BY "+SQLiteHelper._ID+" DESC LIMIT 1";
        Cursor cursor = anasSql.getWritableDatabase().rawQuery(query, null);
        return cursor;
    }
}
