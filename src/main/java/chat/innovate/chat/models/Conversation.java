package chat.innovate.chat.models;

/**
 * One message between two emails. A message starting "IMG11=" carries a Base64 JPEG. status is 1
 * when sent and 2 when sending failed.
 */
public class Conversation {

    /**
     * from and to are emails. ChatAdapter compares from with the saved email to pick the colour.
     */
    private String from;
    private String to;
    private String message;
    /**
     * Kept as the text it was sent with; nothing here parses it.
     */
    private String date;
    /**
     * 0 until set. Only 2 shows as unsent.
     */
    private int status;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
