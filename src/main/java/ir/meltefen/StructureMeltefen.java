/*
 * Plain data holder for one promotion item: numeric IDs plus image, title, button and action
 * strings, passed to the dialog and the banner lists.
 */
package ir.meltefen;

public class StructureMeltefen {

    private int adId;
    /**
     * Defaults to 0 when never set; MeltefenDialog sends it as the view tracking ID.
     */
    private int trackingId = 0;
    /**
     * String fields default to null; the dialog tests the image URL, title and button text with
     * HelperUtil.isEmpty before using them.
     */
    private String imageUrl;

    private String title;
    private String buttonText;
    private String actionUrl;

    public int getAdId() {
        return adId;
    }

    public int getTrackingId() {
        return trackingId;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setTrackingId(int trackingId) {
        this.trackingId = trackingId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
