// Stand-in for Vpon's VponAdRequest: the SDK version, genders, error codes, and a builder whose settings the stand-in ads ignore.
package com.vpon.ads;

import android.location.Location;
import android.view.View;

import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class VponAdRequest {
    public static final String VERSION = "5.6.1";

    public enum Gender { UNKNOWN, UNSPECIFIED, MALE, FEMALE }

    public enum VponErrorCode {
        INTERNAL_ERROR(1), INVALID_REQUEST(2), NETWORK_ERROR(3), NO_FILL(4), EXCEED_ENDURANCE(5);

        private final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * This builder keeps no state: every setter drops its argument, and build returns an empty
     * request whatever was set.
     */
    public static class Builder {
        public Builder setContentUrl(String url) {
            return this;
        }

        public Builder setContentData(Map<String, Object> data) {
            return this;
        }

        public Builder addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(Gender gender) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addTestDevices(Collection<String> deviceIds) {
            return this;
        }

        public Builder addKeywords(Collection<String> keywords) {
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
