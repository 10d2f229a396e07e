/*
 * Adapts objects from the Pelvarix-named ad API to their Vpon SDK counterparts. Requests and ad sizes
 * are converted field by field, and two listener factories wrap a PelvarixAdListener in Vpon
 * callbacks that forward each event with the original Pelvarix ad. For a native ad, the native-load
 * listener copies the loaded data into the ad before it reports receipt. The general listener
 * stays silent on load for native ads, so each native ad is reported only once.
 */
package com.pelvarix.ads;

import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponNativeAd;

import pelvarix.InternalAdRequest;

public class WrapperUtil {
    /**
     * Returns null for a null request. Otherwise it copies birthday, gender, location,
     * auto-refresh, test devices and keywords into a fresh builder.
     */
    public static VponAdRequest convertAdRequest(PelvarixAdRequest request) {
        if (request != null) {
            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            builder.setBirthday(request.getBirthday());
            // Only FEMALE and MALE carry across, and every other gender falls back to UNKNOWN. A
            // null gender would make the enum switch throw NullPointerException.
            VponAdRequest.Gender gender = VponAdRequest.Gender.UNKNOWN;
            switch (request.getGender()) {
                case FEMALE:
                    gender = VponAdRequest.Gender.FEMALE;
                    break;
                case MALE:
                    gender = VponAdRequest.Gender.MALE;
                    break;
            }
            builder.setGender(gender);
            builder.setLocation(request.getLocation());
            builder.setAutoRefresh(request.isAutoRefresh());
            builder.addTestDevices(request.getTestDevices());
            builder.addKeywords(request.getKeywords());
            return builder.build();
        }

        return null;
    }

    /**
     * Builds the SDK's internal request object from the given request.
     */
    public static InternalAdRequest convertToInternalAdRequest(PelvarixAdRequest request) {
        // Unlike the builder version, this method does not null-check the request, so a null
        // request throws NullPointerException on the first getter.
        InternalAdRequest internalRequest = new InternalAdRequest();
        internalRequest.setBirthday(request.getBirthday());
        // The fallback here is UNSPECIFIED, not the UNKNOWN used when building a VponAdRequest, so
        // the two conversions differ for any gender other than FEMALE and MALE.
        VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;
        switch (request.getGender()) {
            case FEMALE:
                gender = VponAdRequest.Gender.FEMALE;
                break;
            case MALE:
                gender = VponAdRequest.Gender.MALE;
                break;
        }
        internalRequest.setGender(gender);
        internalRequest.setLocation(request.getLocation());
        internalRequest.setAutoRefresh(request.isAutoRefresh());
        internalRequest.setTestDevices(request.getTestDevices());
        internalRequest.setKeywords(request.getKeywords());
        return internalRequest;
    }

    /**
     * Compares with equals against the five listed banner sizes in order. Any other size yields
     * null, and a null size throws NullPointerException.
     */
    public static VponAdSize convertAdSize(PelvarixAdSize size) {
        if (size.equals(PelvarixAdSize.BANNER)) {
            return VponAdSize.BANNER;
        }

        if (size.equals(PelvarixAdSize.SMART_BANNER)) {
            return VponAdSize.SMART_BANNER;
        }

        if (size.equals(PelvarixAdSize.IAB_BANNER)) {
            return VponAdSize.IAB_BANNER;
        }

        if (size.equals(PelvarixAdSize.IAB_MRECT)) {
            return VponAdSize.IAB_MRECT;
        }

        if (size.equals(PelvarixAdSize.IAB_LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        }

        return null;
    }

    /**
     * Returns null unless both arguments are non-null, so the returned callback never dereferences
     * a missing ad or listener.
     */
    public static VponNativeAd.OnNativeAdLoadedListener createNativeAdLoadedListener(final PelvarixNativeAd nativeAd, final PelvarixAdListener listener) {
        if (nativeAd != null && listener != null) {
            return new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(VponNativeAd.NativeAdData data) {
                    nativeAd.setBody(data.getBody());
                    nativeAd.setSocialContent(data.getSocialContent());
                    nativeAd.setTitle(data.getTitle());
                    nativeAd.setCallToAction(data.getCallToAction());

                    // The cover image, icon and rating are used without null checks, so the loaded
                    // data must carry all three; otherwise the callback throws before the listener
                    // is told.
                    VponNativeAd.NativeAdData.Image coverImage = data.getCoverImage();
                    nativeAd.setCoverImage(coverImage.getUrl(), coverImage.getWidth(), coverImage.getHeight());
                    VponNativeAd.NativeAdData.Image icon = data.getIcon();
                    nativeAd.setIcon(icon.getUrl(), icon.getWidth(), icon.getHeight());
                    VponNativeAd.NativeAdData.Rating rating = data.getRating();
                    nativeAd.setRating(rating.getScale(), rating.getValue());

                    // Notification comes last, after every field has been copied, so the listener
                    // receives a fully populated native ad.
                    listener.onPelvarixReceiveAd(nativeAd);
                }
            };
        }

        return null;
    }

    /**
     * Returns null when there is no listener. Otherwise each Vpon callback forwards to the
     * matching Pelvarix callback and passes pelvarixAd through unchanged.
     */
    public static VponAdListener createAdListener(final PelvarixAd pelvarixAd, final PelvarixAdListener listener) {
        if (listener != null) {
            return new VponAdListener() {
                /**
                 * Called when the user is about to return to the application after tapping on an ad.
                 */
                @Override
                public void onAdClosed() {
                    listener.onPelvarixDismissScreen(pelvarixAd);
                }

                /**
                 * Called when an ad request failed.
                 *
                 * @param errorCode ad error code
                 */
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Any code that matches none of the four checked values, whether a no-fill
                    // code or an unrecognised one, is reported as NO_FILL.
                    PelvarixAdRequest.PelvarixErrorCode errorType = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                    if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
                        errorType = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                    } else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
                        errorType = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
                    } else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
                        errorType = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
                    } else if (errorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
                        errorType = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
                    }
                    listener.onPelvarixFailedToReceiveAd(pelvarixAd, errorType);
                }

                /**
                 * Called when an ad leaves the application (e.g., to go to the browser).
                 */
                @Override
                public void onAdLeftApplication() {
                    listener.onPelvarixLeaveApplication(pelvarixAd);
                }

                /**
                 * Called when the ad is received.
                 */
                @Override
                public void onAdLoaded() {
                    // Native ads are reported by the native-load listener once their data has been
                    // copied, so forwarding here as well would notify the listener twice.
                    if (!(pelvarixAd instanceof PelvarixNativeAd)) {
                        listener.onPelvarixReceiveAd(pelvarixAd);
                    }
                }

                /**
                 * Called when the ad presents a screen.
                 */
                @Override
                public void onAdOpened() {
                    listener.onPelvarixPresentScreen(pelvarixAd);
                }
            };
        }
        return null;
    }
}
