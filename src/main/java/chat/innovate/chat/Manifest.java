/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package chat.innovate.chat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="chat.innovate.chat.permission.C2D_MESSAGE";
  }
}
