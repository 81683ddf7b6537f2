/*
 * A plain holder for a chat account's profile fields, with getters and setters.
 */
package chat.innovate.chat.models;

/**
 * A chat account as stored under the users node and cached in SQLite. regToken is the account's
 * push messaging token.
 */
public class User {

    /**
     * The adapters show username, while email is what identifies the account in messages and in
     * online checks.
     */
    private String username;
    private String email;
    private String img;
    private String status;
    private String regToken;

    /**
     * The empty constructor and the setters let mapping code, such as Firebase's snapshot
     * conversion, build the object field by field.
     */
    public User() {
    }

    /**
     * Leaves regToken null; callers set it separately through setRegToken.
     */
    public User(String username, String email, String img, String status) {
        this.username = username;
        this.email = email;
        this.img = img;
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegToken() {
        return regToken;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }
}
