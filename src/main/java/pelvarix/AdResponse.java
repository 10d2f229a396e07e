/*
 * Holds the values of one ad reply as plain fields, each with a getter and setter that store or
 * return it unchanged, with no checks. Nothing links the fields, so a caller can fill them in any
 * order and reads back whatever was last set. Unset numbers read 0, the flag reads false and the
 * strings read null.
 */
package pelvarix;

/**
 * The ad fields parsed from an ad response's headers.
 */
public class AdResponse {
    /**
     * Stored as given; the class fixes neither its unit nor its origin.
     */
    private long timestamp;
    /**
     * Reads 0 until set, and no range is enforced, so a zero or negative value passes straight
     * through to whatever schedules from it.
     */
    private int refreshSeconds;
    private String adUrl;
    private String impressionUrl;
    private String clickUrl;
    private String visibleUrl;
    /**
     * Kept apart from the three app-detection strings below: setting it true does not check that
     * they are set, so readers should test each of them for null.
     */
    private boolean appDetectionOn;
    private String appDetectionUrl;
    private String appDetectionMethod;
    private String appDetectionBlockList;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRefreshSeconds() {
        return refreshSeconds;
    }

    public void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = refreshSeconds;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getVisibleUrl() {
        return visibleUrl;
    }

    public void setVisibleUrl(String visibleUrl) {
        this.visibleUrl = visibleUrl;
    }

    public boolean isAppDetectionOn() {
        return appDetectionOn;
    }

    public void setAppDetectionOn(boolean appDetectionOn) {
        this.appDetectionOn = appDetectionOn;
    }

    public String getAppDetectionUrl() {
        return appDetectionUrl;
    }

    public void setAppDetectionUrl(String appDetectionUrl) {
        this.appDetectionUrl = appDetectionUrl;
    }

    public String getAppDetectionMethod() {
        return appDetectionMethod;
    }

    public void setAppDetectionMethod(String appDetectionMethod) {
        this.appDetectionMethod = appDetectionMethod;
    }

    public String getAppDetectionBlockList() {
        return appDetectionBlockList;
    }

    public void setAppDetectionBlockList(String appDetectionBlockList) {
        this.appDetectionBlockList = appDetectionBlockList;
    }
}
