/*
 * Caches user profiles in two local tables: Users, filled by addUser as insert-or-update keyed on
 * email, and ChatUsers, filled by AddUserToChatDB. Readers turn every row of either table into
 * User objects, and getUserInfo fetches a single Users row by email. MsgsCached chains getUserInfo
 * into AddUserToChatDB when a message is stored, so a ChatUsers entry can only come from a profile
 * already in Users. Each method opens the writable database through the given SQLiteHelper.
 */
package chat.innovate.chat.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chat.innovate.chat.models.User;

import java.util.ArrayList;

public class UsersCached {


    /**
     * An insert returning -1 means, in the usual case, an existing row with the same email primary
     * key, so the row is updated instead; that update changes only img and status, leaving the
     * stored token and username as they were. Exceptions are printed and not rethrown.
     */
    public static void addUser(User user, SQLiteHelper anasSQL) {
        SQLiteDatabase db = anasSQL.getWritableDatabase();
        try {
            if (AddUserToDatabase(db, user) == -1) {
                updateCachedUser(user, anasSQL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the new rowid, or -1 when the insert fails, such as on a duplicate email.
     */
    private static long AddUserToDatabase(SQLiteDatabase db, User user) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.IMG, user.getImg());
        values.put(SQLiteHelper.TOKEN, user.getRegToken());
        values.put(SQLiteHelper.USERNAME, user.getUsername());
        values.put(SQLiteHelper.EMAIL, user.getEmail());
        values.put(SQLiteHelper.STATUS, user.getStatus());
        long id = db.insert(SQLiteHelper.USERS, null, values);
        return id;
    }

    /**
     * Columns are looked up by name, so column order in the table does not matter; an empty table
     * yields an empty list.
     */
    public static ArrayList<User> getAllUsers(SQLiteHelper anasSql) {
        ArrayList<User> users = new ArrayList<>();
        Cursor cursor = getAllUser(anasSql);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setRegToken(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TOKEN)));
                user.setEmail(cursor.getString(cursor.getColumnIndex(SQLiteHelper.EMAIL)));
                user.setStatus(cursor.getString(cursor.getColumnIndex(SQLiteHelper.STATUS)));
                user.setImg(cursor.getString(cursor.getColumnIndex(SQLiteHelper.IMG)));
                user.setUsername(cursor.getString(cursor.getColumnIndex(SQLiteHelper.USERNAME)));
                users.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return users;
    }

    /**
     * Same mapping as getAllUsers, but over the ChatUsers table.
     */
    public static ArrayList<User> getAllChatUsers(SQLiteHelper anasSql) {
        ArrayList<User> users = new ArrayList<>();
        Cursor cursor = getAllChatUser(anasSql);
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                user.setRegToken(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TOKEN)));
                user.setEmail(cursor.getString(cursor.getColumnIndex(SQLiteHelper.EMAIL)));
                user.setStatus(cursor.getString(cursor.getColumnIndex(SQLiteHelper.STATUS)));
                user.setImg(cursor.getString(cursor.getColumnIndex(SQLiteHelper.IMG)));
                user.setUsername(cursor.getString(cursor.getColumnIndex(SQLiteHelper.USERNAME)));
                users.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return users;
    }


    private static Cursor getAllChatUser(SQLiteHelper anasSql) {
        String query = "SELECT  * FROM " + SQLiteHelper.CHATUSERS;

        Cursor cursor = anasSql.getWritableDatabase().rawQuery(query, null);
        return cursor;
    }

    private static Cursor getAllUser(SQLiteHelper anasSql) {
        String query = "SELECT  * FROM " + SQLiteHelper.USERS;
        Cursor cursor = anasSql.getWritableDatabase().rawQuery(query, null);
        return cursor;
    }


    /**
     * Returns the number of rows changed: 1 for a cached email, 0 when none matches.
     * String.valueOf turns a null email into the text "null", which is then matched as a value.
     */
    public static int updateCachedUser(User user, SQLiteHelper anasSql) {
        SQLiteDatabase db = anasSql.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(SQLiteHelper.IMG, user.getImg());
        values.put(SQLiteHelper.STATUS, user.getStatus());
        int rowsUpdated = db.update(SQLiteHelper.USERS, values, SQLiteHelper.EMAIL + " = ?",
                new String[]{String.valueOf(user.getEmail())});
        return rowsUpdated;
    }


    /**
     * A plain insert whose result is ignored, so for an email already in ChatUsers the first
     * stored profile is kept. A null user throws on user.getImg(); addMsg catches that.
     */
    public static void AddUserToChatDB(SQLiteHelper sqLiteHelper, User user) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.IMG, user.getImg());
        values.put(SQLiteHelper.TOKEN, user.getRegToken());
        values.put(SQLiteHelper.USERNAME, user.getUsername());
        values.put(SQLiteHelper.EMAIL, user.getEmail());
        values.put(SQLiteHelper.STATUS, user.getStatus());
        db.insert(SQLiteHelper.CHATUSERS, null, values);
    }

    /**
     * The email is bound as a ? argument rather than concatenated; because email is the primary
     * key at most one row matches, and null is returned when none does.
     */
    public static User getUserInfo(SQLiteHelper sqLiteHelper , String email){
        SQLiteDatabase db=sqLiteHelper.getWritableDatabase();
        Cursor cursor =  db.rawQuery( "select * from "+SQLiteHelper.USERS+" where "+SQLiteHelper.EMAIL+" = ?", new String[]{email} );
        User user;
        if (cursor.moveToFirst()){
             user = new User();
            user.setRegToken(cursor.getString(cursor.getColumnIndex(SQLiteHelper.TOKEN)));
            user.setEmail(cursor.getString(cursor.getColumnIndex(SQLiteHelper.EMAIL)));
            user.setStatus(cursor.getString(cursor.getColumnIndex(SQLiteHelper.STATUS)));
            user.setImg(cursor.getString(cursor.getColumnIndex(SQLiteHelper.IMG)));
            user.setUsername(cursor.getString(cursor.getColumnIndex(SQLiteHelper.USERNAME)));
        }else {
            user=null;
        }
        cursor.close();
        return user;
    }
}
