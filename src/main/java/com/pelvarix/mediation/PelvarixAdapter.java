/*
 * Connects Google Mobile Ads mediation requests to the Vpon SDK for banner, interstitial and
 * native ads. Each load method reads a license key from the server parameters and builds a
 * VponAdRequest through getVponAdRequestByMediationAdRequest and getGeneralVponBuilder. It then
 * creates the matching Vpon ad object, attaches a listener and starts the load. Every listener
 * event is posted to the main looper before it reaches the mediation side. A successful load
 * stores the callback returned by onSuccess in a field, and later events are forwarded only once
 * that field is set. Friendly obstruction views live in one static VponObstruction shared by all
 * instances and are looked up per license key when a request is built.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.pelvarix.ads.PelvarixAdRequest;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PelvarixAdapter extends Adapter implements
        MediationBannerAd, MediationInterstitialAd    {
    /**
     * Also parsed by getVersionInfo, which expects at least three dot-separated numeric parts.
     */
    private static final String ADAPTER_VERSION = BuildConfig.VERSION_NAME;
    /**
     * Server-parameter key that holds the license key for banner and interstitial loads. Native
     * loads read "parameter" instead.
     */
    private static final String AD_UNIT_KEY = "pubid";
    /**
     * With the current version this reads "PELVARIX_ADAPTER(2.0.8)".
     */
    private static final String logTag = "PELVARIX_ADAPTER("+ADAPTER_VERSION+")";
    /**
     * Used as the error domain of most AdError objects this adapter reports.
     */
    public static final String domain = "com.vpon";
    /**
     * A 320x50 size that getVponAdSizeByAdSize treats the same as AdSize.BANNER.
     */
    public static final AdSize admobBannerSize=new AdSize(320, 50);
    /**
     * Static, so every adapter instance and every request shares one registry. The app fills it
     * through getVponObstruction before loading.
     */
    private static VponObstruction vponObstruction = new VponObstruction();
    /**
     * Set by loadBannerAd and returned by getView. It stays null until a banner load has started,
     * and each new banner load replaces it.
     */
    private VponBanner vponBanner = null;
    /**
     * Stays null until the banner's onAdLoaded runs on the main thread. Until then, the banner
     * events that check it are dropped.
     */
    private MediationBannerAdCallback mediationBannerAdCallback = null;
    /**
     * Replaced on each interstitial load. showAd reads it.
     */
    private VponInterstitialAd interstitialAd=null;
    /**
     * Filled from onSuccess after an interstitial loads. Earlier interstitial events are dropped
     * by the null checks.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback  = null;
    /**
     * Replaced on each native load and passed to the native ad mapper once the icon download
     * succeeds.
     */
    VponNativeAd vponNativeAd=null;
    /**
     * Set only after the native icon download succeeds. Native events before that are skipped.
     */
    MediationNativeAdCallback mediationNativeAdCallback=null;
    /**
     * Key in the mediation extras Bundle. It is copied only when its value is a String.
     */
    public static final String AD_CONTENT_URL = "contentURL";
    /**
     * Key in the mediation extras Bundle. It is copied only when its value is a HashMap.
     */
    public static final String AD_CONTENT_DATA = "contentData";

    /**
     * Called at the start of every request build, so a failure surfaces as an exception thrown out
     * of the load method rather than through an onFailure callback.
     */
    private void checkVersionValidation(){
        // Drops the first character before splitting. For example, "v5.2.1" becomes "5.2.1" and
        // then the parts 5, 2 and 1.
        String versionStr = PelvarixAdRequest.VERSION.substring(1);
        String[] versionArray = versionStr.split("\\.");
        int firstVersion = Integer.parseInt(versionArray[0]);
        int secondVersion = Integer.parseInt(versionArray[1]);
        // All three parts are parsed. Fewer than three parts, or a non-numeric part, throws before
        // the range test even though only the major number decides it.
        int thirdVersion = Integer.parseInt(versionArray[2]);
        // Throws for any version below v5.0.0: "v4.10.0" throws as "v4.9.9" does, while "v5.0.0"
        // passes. The minor and patch parts never lift a version below 5 over the bound.
        if(firstVersion<=4){
            throw new IllegalArgumentException("Current mediation adapter("+ADAPTER_VERSION+") only support to v5.0.0 and above");
        }
    }

    /**
     * Holds the request settings shared by all three formats. Each step only adds to the builder,
     * so their order does not change the result.
     */
    private VponAdRequest.Builder getGeneralVponBuilder(@NonNull Context context, Bundle adMobExtras, String licenseKey){
        checkVersionValidation();
        VponAdRequest.Builder vponBuilder = new VponAdRequest.Builder();
        // The instanceof test is false for null, for a missing key and for any other type, so such
        // entries are skipped without error.
        if(adMobExtras!=null && adMobExtras.get(AD_CONTENT_URL) instanceof String){
            vponBuilder.setContentUrl((String)adMobExtras.get(AD_CONTENT_URL));
        }
        if(adMobExtras!=null && adMobExtras.get(AD_CONTENT_DATA) instanceof HashMap){
            // The map is passed as a raw HashMap, so its key and value types are not checked here.
            vponBuilder.setContentData((HashMap)adMobExtras.get(AD_CONTENT_DATA));
        }

        // Only views registered under this exact license key are attached. A null list means none
        // are registered, and nothing is added.
        List<VponObstructView> obstructViews = getVponObstruction().getViewsByLicenseKey(licenseKey);
        if(obstructViews!=null){
            for (VponObstructView vponObstructView: obstructViews) {
                vponBuilder.addFriendlyObstruction(vponObstructView.getObstructView(), vponObstructView.getPurpose(),
                        vponObstructView.getDescription());
            }
        }
        // Auto refresh is disabled for mediated requests.
        vponBuilder.setAutoRefresh(false);

        return vponBuilder;
    }

    /**
     * Adds the child-directed flag from the AdMob configuration on top of the shared builder
     * settings, then builds the request.
     */
    private VponAdRequest getVponAdRequestByMediationAdRequest(@NonNull MediationAdConfiguration mediationAdConfiguration, @NonNull Context context, Bundle adMobExtras, String licenseKey) {
        VponAdRequest.Builder vponBuilder = getGeneralVponBuilder(context, adMobExtras, licenseKey);
        vponBuilder.tagForChildDirectedTreatment(mediationAdConfiguration.taggedForChildDirectedTreatment());
        return vponBuilder.build();
    }

    /**
     * Matches known AdMob sizes with equals and falls through to VponAdSize.BANNER for any size
     * not listed, so adaptive or custom sizes load as a standard banner.
     */
    private VponAdSize getVponAdSizeByAdSize(AdSize adSize) {
        if(adSize.equals(AdSize.BANNER) || adSize.equals(admobBannerSize)) {
            return VponAdSize.BANNER;
        } else if( adSize.equals(AdSize.SMART_BANNER)) {
            return VponAdSize.BANNER;
        }else if(adSize.equals(AdSize.FULL_BANNER)) {
            return VponAdSize.IAB_BANNER;
        } else if(adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            return VponAdSize.IAB_MRECT;
        } else if(adSize.equals(AdSize.LEADERBOARD)) {
            return VponAdSize.IAB_LEADERBOARD;
        } else if(adSize.equals(AdSize.LARGE_BANNER)) {
            return VponAdSize.LARGE_BANNER;
        }
        return VponAdSize.BANNER;
    }

    /**
     * Public and static, so the app can register obstruction views before any adapter instance
     * exists.
     */
    public static VponObstruction getVponObstruction(){
        return vponObstruction;
    }


    /**
     * Maps each known Vpon error code to the matching AdMob constant. Any code not listed returns
     * 0.
     */
    final int mapVponErrorCodeToAdMobErrorCode( int errorCode) {
        int adMobErrorCode=0;
        if(errorCode==VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()){
            adMobErrorCode=AdRequest.ERROR_CODE_MEDIATION_NO_FILL;
        } else if (errorCode==VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()){
            adMobErrorCode=AdRequest.ERROR_CODE_NETWORK_ERROR;
        } else if (errorCode==VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()){
            adMobErrorCode=AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }else if (errorCode==VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()){
            adMobErrorCode=AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        return adMobErrorCode;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {

    }

    @NonNull
    public VersionInfo getSDKVersionInfo() {
        String[] splits = VponAdRequest.VERSION.split("\\.");
        // Only the part count is guarded: fewer than three parts logs and returns 0.0.0, while a
        // non-numeric part still throws NumberFormatException.
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            Log.d(logTag, "getSDKVersionInfo format error.");
            return new VersionInfo(0,0,0);
        }
    }

    @NonNull
    public VersionInfo getVersionInfo() {
        String[] splits = ADAPTER_VERSION.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            Log.d(logTag, "getVersionInfo format error.");
            return new VersionInfo(0,0,0);
        }
    }

    @Override
    @NonNull
    public View getView() {
        Log.d(logTag, "getView");
        return vponBanner;
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Log.d(logTag, "enter requestBannerAd");
        // Only the weak reference is read afterwards, and it is read immediately while the
        // configuration still holds the context.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationBannerAdConfiguration.getContext());
        // Each listener event is posted through this handler, so mediation callbacks always run on
        // the main thread whatever thread Vpon uses.
        final Handler mainHandler = new Handler(mediationBannerAdConfiguration.getContext().getMainLooper());
        // Only the key's presence is tested, so a key mapped to null still goes on to build a
        // request.
        if (mediationBannerAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {
            String licenseKey = mediationBannerAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            VponAdSize vponAdSize = getVponAdSizeByAdSize(mediationBannerAdConfiguration.getAdSize());
            // This is built before the banner is created, so a failed version check throws before
            // vponBanner is replaced.
            VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationBannerAdConfiguration, contextWeakReference.get(), mediationBannerAdConfiguration.getMediationExtras(), licenseKey);
            vponBanner = new VponBanner(contextWeakReference.get(), licenseKey, vponAdSize);
            vponBanner.setAdListener(new VponAdListener() {
                public void onAdClicked() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    if (mediationBannerAdCallback != null) {
                                        mediationBannerAdCallback.reportAdClicked();
                                    }
                                }
                            }
                    );
                }

                public void onAdClosed() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    if (mediationBannerAdCallback != null) {
                                        mediationBannerAdCallback.onAdClosed();
                                    }
                                }
                            }
                    );
                }

                // Reports through the load callback instead of the banner callback, since no
                // banner callback exists until a load succeeds.
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMobErrorCode(errorCode), "onAdFailedToLoad", domain));
                                }
                            }
                    );
                }

                public void onAdImpression() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    if (mediationBannerAdCallback != null) {
                                        mediationBannerAdCallback.reportAdImpression();
                                    }
                                }
                            }
                    );
                }

                public void onAdLeftApplication() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    if (mediationBannerAdCallback != null) {
                                        mediationBannerAdCallback.onAdLeftApplication();
                                    }
                                }
                            }
                    );
                }

                // Passes this adapter as the MediationBannerAd. getView then serves vponBanner,
                // and the returned callback enables the forwarding in the other events.
                public void onAdLoaded() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    mediationBannerAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                                }
                            }
                    );
                }

                public void onAdOpened() {
                    mainHandler.post(
                            new Runnable() {
                                public void run() {
                                    if (mediationBannerAdCallback != null) {
                                        mediationBannerAdCallback.onAdOpened();
                                    }
                                }
                            }
                    );
                }
            });
            vponBanner.loadAd(vponAdRequest);
            // Skips the missing-key failure below once a load has started.
            return;
        }
        // A missing key is still reported asynchronously through the main looper, matching the
        // timing of the other outcomes.
        mainHandler.post(
                new Runnable() {
                    public void run() {
                        mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", domain));
                    }
                }
        );
    }
    @Override
    public void showAd(@NonNull Context context) {
        Log.d(logTag, "IS onAdLoaded showAd");
        if(interstitialAd!=null && interstitialAd.isReady())
            interstitialAd.show();
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(logTag, "enter requestInterstitialAd");
        // Same threading setup as loadBannerAd: a weak context reference plus a main-looper
        // handler for all callbacks.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationInterstitialAdConfiguration.getContext());
        final Handler mainHandler=new Handler(mediationInterstitialAdConfiguration.getContext().getMainLooper());
        // Like the banner path, only the key's presence is checked before the request is built.
        if (mediationInterstitialAdConfiguration.getServerParameters().containsKey(AD_UNIT_KEY)) {
            final String licenseKey = mediationInterstitialAdConfiguration.getServerParameters().getString(AD_UNIT_KEY);
            Log.d(logTag, "key:"+licenseKey);
            // The request is built before the interstitial object is replaced, so a version-check
            // exception leaves interstitialAd unchanged.
            final VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationInterstitialAdConfiguration, contextWeakReference.get(), mediationInterstitialAdConfiguration.getMediationExtras(), licenseKey);

            interstitialAd=new VponInterstitialAd(contextWeakReference.get(), licenseKey);
            interstitialAd.setAdListener(new VponAdListener() {
                    public void onAdClicked() {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.reportAdClicked();
                                        }
                                    }
                                }
                        );
                    }

                    public void onAdClosed() {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.onAdClosed();
                                        }
                                    }
                                }
                        );
                    }

                    // A load failure goes to the load callback with the Vpon code mapped through
                    // mapVponErrorCodeToAdMobErrorCode.
                    public void onAdFailedToLoad(final int errorCode) {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        Log.d(logTag, "vpon onAdFailedToLoad");
                                        mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMobErrorCode(errorCode), "", ""));
                                    }
                                }
                        );
                    }

                    public void onAdImpression() {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.reportAdImpression();
                                        }
                                    }
                                }
                        );
                    }

                    public void onAdLeftApplication() {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.onAdLeftApplication();
                                        }
                                    }
                                }
                        );
                    }

                    // Logs on the listener's thread, then posts onSuccess to the main thread.
                    // After that, showAd can display the ad and the events above are forwarded.
                    public void onAdLoaded()   {
                        Log.d(logTag, "IS onAdLoaded callback");
                        mainHandler.post(
                                new Runnable() {
                                     public void run() {
                                         mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(PelvarixAdapter.this);
                                    }
                                 }
                        );
                    }

                    public void onAdOpened() {
                        mainHandler.post(
                                new Runnable() {
                                    public void run() {
                                        if (mediationInterstitialAdCallback != null) {
                                            mediationInterstitialAdCallback.onAdOpened();
                                        }
                                    }
                                }
                        );
                    }
            });
            interstitialAd.loadAd(vponAdRequest);

        }else {
            // No license key: fails with an invalid-request error, posted like the other outcomes.
            mainHandler.post(
                    new Runnable() {
                        public void run() {
                            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Fail to get vpon license key.", domain));
                            Log.d(logTag, "invalid request license key not found");
                        }
                    }
            );
        }
    }

    @Override
    public void loadNativeAd(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        // Unlike the other formats, success here waits for a second step: the Vpon load is
        // followed by an icon download before onSuccess is called.
        Log.d(logTag, "enter loadNativeAd");
        final WeakReference<Context> contextWeakReference = new WeakReference<>(mediationNativeAdConfiguration.getContext());
        final Handler mainHandler=new Handler(mediationNativeAdConfiguration.getContext().getMainLooper());

        // Reads "parameter" rather than the pubid key. getString returns null when the key is
        // absent, so the null check covers both a missing key and a null value.
        String licenseKey = mediationNativeAdConfiguration.getServerParameters().getString("parameter");
        if(licenseKey==null){
            mainHandler.post(
                    new Runnable() {
                        public void run() {
                            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "vpon license key null", domain));
                        }
                    }
            );
            // Stops before any native ad object or listener is created.
            return;
        }

        // Replaced before the request is built at the end of this method.
        vponNativeAd=new VponNativeAd(contextWeakReference.get(), licenseKey);
        // This listener handles only failure, opened, closed and left-application events. Load
        // success arrives through the native-ad-loaded listener below instead.
        vponNativeAd.setAdListener(new VponAdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // The failure is reported from a second pass through the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mediationAdLoadCallback.onFailure(new AdError(mapVponErrorCodeToAdMobErrorCode(errorCode), "onAdFailedToLoad", domain));
                            }
                        });
                    }
                });
            }

            public void onAdOpened() {
                mainHandler.post(
                        new Runnable() {
                            public void run() {
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.onAdOpened();
                                }
                            }
                        }
                );
            }

            public void onAdClosed() {
                mainHandler.post(
                        new Runnable() {
                            public void run() {
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.onAdClosed();
                                }
                            }
                        }
                );
            }

            public void onAdLeftApplication() {
                mainHandler.post(
                        new Runnable() {
                            public void run() {
                                if (mediationNativeAdCallback != null) {
                                    mediationNativeAdCallback.onAdLeftApplication();
                                }
                            }
                        }
                );
            }

        });
        // Called with the loaded ad data. It starts an image download whose outcome decides
        // between onSuccess and onFailure.
        vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final VponNativeAd.NativeAdData data) {
                // The download map holds a single entry, the icon URL under "_vpon_icon". The
                // downloaded images are handed to the mapper keyed the same way.
                HashMap<String, String> urls = new HashMap<String, String>();
                urls.put("_vpon_icon", data.getIcon().getUrl());

                VponNativeAd.DownloadImagesTask downloadTask = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final HashMap<String, Drawable> images) {
                        Log.d(logTag, "Image onDownloadSuccess");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The mapper receives the context, the Vpon ad, its data and the
                                // downloaded images. The callback it returns enables the native
                                // event forwarding above.
                                mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(new VponUnifiedNativeAdMapper(contextWeakReference.get(), vponNativeAd, data, images));
                            }
                        });

                    }

                    @Override
                    public void onDownloadFailed() {
                        Log.d(logTag,"Image onDownloadFailed");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An ad that loaded but whose icon could not be fetched is
                                // reported as a network error rather than a fill.
                                mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Image onDownloadFailed", domain));
                            }
                        });
                    }
                });
                // Runs the download task on the URL map. The result arrives in one of the two
                // methods above.
                downloadTask.execute(urls);
            }
        });
        // Built only after both listeners are attached. A version-check exception thrown here
        // leaves vponNativeAd already replaced without a load having started.
        final VponAdRequest vponAdRequest = getVponAdRequestByMediationAdRequest(mediationNativeAdConfiguration, contextWeakReference.get(), mediationNativeAdConfiguration.getMediationExtras(), licenseKey);
        // Starts the native load. Results come back through the listeners above.
        vponNativeAd.loadAd(vponAdRequest);
    }
}
