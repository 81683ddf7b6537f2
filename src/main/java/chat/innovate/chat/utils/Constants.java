package chat.innovate.chat.utils;

/**
 * Where the app's data lives. The database paths end in "/" so that a uid can be appended.
 */
public class Constants {

    /**
     * getReferenceFromUrl takes whole addresses, so each path below includes this base.
     */
    private static final String databaseUrl = "https://innovate-chat.firebaseio.com/";

    /** uid -> User. */
    public static final String usersPath = databaseUrl + "users/";
    /** uid -> email of each account that is online. */
    public static final String currentUsersPath = databaseUrl + "currentUsers/";
    /** push key -> Conversation, each picture message until its recipient takes it. */
    public static final String messagesPath = databaseUrl + "messages/";

    /** FCM's send address and the project's server key, both settings. */
    public static String fcmUrl = "https://fcm.googleapis.com/fcm/send";
    /**
     * Like fcmUrl, this is not final: a value set at run time applies from the next send.
     */
    public static String fcmServerKey = "";
}
