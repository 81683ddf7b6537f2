/*
 * Defines the local SQLite schema (a Users table, a ChatUsers table with the same columns, and a
 * Messages table) and opens it through Android's SQLiteOpenHelper. The DAO classes use these
 * column constants both to build ContentValues and to read cursors, so renaming one changes the
 * schema and every query at once. getSql keeps one process-wide instance, and onCreate builds the
 * tables only when the database file is first created.
 */
package chat.innovate.chat.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DB";

    public static final String EMAIL = "email";
    public static final String USERNAME = "username";
    public static final String IMG = "img";
    public static final String STATUS = "status";
    public static final String TOKEN = "regToken";

    /**
     * Both user tables key on email, so a second insert with the same email fails and
     * SQLiteDatabase.insert returns -1, which UsersCached relies on.
     */
    public static final String CHATUSERS = "ChatUsers";
    public static final String USERS = "Users";

    public static final String MSGS = "Messages";
    public static final String _ID = "id";
    public static final String FROM = "fromU";
    public static final String TO = "toU";
    public static final String MSG = "message";
    public static final String DATE = "date";

    /**
     * Holds the helper built by the first getSql call; later calls return it whatever Context they
     * pass.
     */
    private static SQLiteHelper anasSQL;

    public static final String CREATE_CHAT_USER_TABLE =
            "CREATE TABLE " + CHATUSERS + " ( " +
                    EMAIL + " VARCHAR(256) PRIMARY KEY , " +
                    IMG + " TEXT, " +
                    TOKEN + " TEXT, " +
                    STATUS + " VARCHAR(256), " +
                    USERNAME + " VARCHAR(256))";

    public static final String CREATE_USER_TABLE =
            "CREATE TABLE " + USERS + " ( " +
                    EMAIL + " VARCHAR(256) PRIMARY KEY , " +
                    IMG + " TEXT, " +
                    TOKEN + " TEXT, " +
                    STATUS + " VARCHAR(256), " +
                    USERNAME + " VARCHAR(256))";

    public static final String CREATE_MSG_TABLE =
            "CREATE TABLE " + MSGS + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FROM + " TEXT, " +
                    TO + " TEXT, " +
                    MSG + " TEXT, " +
                    DATE + " TEXT)";


    /**
     * The version passed to SQLiteOpenHelper is compared with the stored one when the database is
     * opened to decide whether onCreate or onUpgrade runs.
     */
    public SQLiteHelper(Context context, int databaseVersion) {
        super(context, DATABASE_NAME, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not exist yet; an installed database keeps the
        // tables it was created with.
        db.execSQL(CREATE_CHAT_USER_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_MSG_TABLE);
    }

    public static SQLiteHelper getSql(Context context) {
        // The version is computed on every call but only used when the first instance is built.
        int databaseVersion = getDatabaseVersion();
        if (anasSQL == null) {
            anasSQL = new SQLiteHelper(context, databaseVersion);
        }
        return anasSQL;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Parses the fixed string "1", so it returns 1; the 0 default is returned only if parsing
     * throws.
     */
    public static int getDatabaseVersion() {
        int databaseVersion = 0;
        try {
            String databaseVersionStr = "1";
            databaseVersion = Integer.valueOf(databaseVersionStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return databaseVersion;
    }

}
