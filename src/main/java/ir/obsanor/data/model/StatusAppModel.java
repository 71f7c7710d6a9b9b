package ir.obsanor.data.model;

/**
 * The server's answer to the app status check: a status code (1 or less: up to date; 2..4: the
 * kind of update dialog), its message, the update link and the newest version code.
 */
public class StatusAppModel {

    private int status = 0;
    private String message = "";
    private String link = "";
    private int updateVersion = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** The newest version code the server knows ("ven"). */
    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }
}
