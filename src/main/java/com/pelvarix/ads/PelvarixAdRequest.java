/*
 * Mutable holder of the targeting options for one ad request, with a getter and a setter for each
 * option. Gender starts as UNKNOWN, birthday and location as null, and auto-refresh as false. Test
 * device ids and keywords collect in hash sets, so adding the same string twice keeps one copy and
 * the order of adding is not kept. Both getters return the live sets, so anything changed through
 * them shows in the request.
 */
package com.pelvarix.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The targeting of an ad request: birthday, gender, location, auto-refresh, test devices and
 * keywords.
 */
public class PelvarixAdRequest {
    public static final String VERSION = "v5.0.0";

    public enum Gender {
        UNKNOWN,
        FEMALE,
        MALE,
    }

    public enum PelvarixErrorCode {
        INTERNAL_ERROR,
        INVALID_REQUEST,
        NETWORK_ERROR,
        NO_FILL,
        EXCEED_ENDURANCE,
    }

    private Date birthday;
    private Gender gender = Gender.UNKNOWN;
    private Location location;
    private boolean autoRefresh;
    /**
     * The set is final and only grows; no method here clears it or removes from it.
     */
    private final Set<String> testDevices = new HashSet<>();
    private final Set<String> keywords = new HashSet<>();

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * The test device ids.
     */
    public Set<String> getTestDevices() {
        return testDevices;
    }

    /**
     * HashSet accepts a single null, so a null id is stored once rather than rejected.
     */
    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }
}
