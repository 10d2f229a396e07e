/*
 * Carries the targeting and behavior options of one ad request as plain fields, set and read
 * through paired accessors. Setters keep the given object itself, so the birthday, location and
 * both sets are shared with the caller rather than copied.
 */
package pelvarix;

import android.location.Location;

import com.vpon.ads.VponAdRequest;

import java.util.Date;
import java.util.Set;

/**
 * The SDK's internal ad request.
 */
public class InternalAdRequest {
    private Date birthday;
    private VponAdRequest.Gender gender;
    private Location location;
    /**
     * False until set, while every other field stays null until set, so readers must handle a
     * missing gender, location or set.
     */
    private boolean autoRefresh;
    private Set<String> testDevices;
    private Set<String> keywords;

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(VponAdRequest.Gender gender) {
        this.gender = gender;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * The set is stored by reference: later additions by the caller show up here, and a null set
     * stays null.
     */
    public void setTestDevices(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Date getBirthday() {
        return birthday;
    }

    public VponAdRequest.Gender getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public Set<String> getKeywords() {
        return keywords;
    }
}
