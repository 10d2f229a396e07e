/*
 * Supplies the mediation Adapter parts shared by the banner and interstitial adapters: the version
 * reports and initialize. It holds the context and the loaded EngageAd that subclasses set during
 * a load. Subclasses must implement the load, click, leave-application and unload callbacks, while
 * the other ad event callbacks get empty bodies here.
 */
package com.evlerio.imadsdk.custom_event;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

/**
 * Base class for custom event adapters. Implements callback interfaces for the IMAd SDK.
 */
public abstract class InnityCustomEventBase extends Adapter
        implements AdExecutor.AdLoadCallback, IMAdEngage.AdEventCallback {

    public Context context;
    public EngageAd adUnit;

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "1.9.0";
        String[] splits = versionString.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]) * 100 + (splits.length > 3 ? Integer.parseInt(splits[3]) : 0);
            return new VersionInfo(major, minor, micro);
        }

        // Reached only when the string has fewer than three dot-separated parts.
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {

        // Uses the same parsing as getVersionInfo, so the adapter and SDK versions are reported
        // alike.
        String versionString = "1.9.0";
        String[] splits = versionString.split("\\.");

        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]) * 100 + (splits.length > 3 ? Integer.parseInt(splits[3]) : 0);
            return new VersionInfo(major, minor, micro);
        }

        return new VersionInfo(0, 0, 0);
    }

    /**
     * No setup is done here; each load builds its own SDK instead.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations) {

    }

    // AdExecutor Callbacks

    public abstract void adReady(AdUnit ad);


    public abstract void adFailed(String error, Exception exception);

    // AdEventCallback

    public abstract void adWasClicked(EngageAd adUnit);

    public abstract void adActionWillLeaveApplication(EngageAd adUnit);

    /**
     * Default no-op; subclasses override only the events they forward.
     */
    public void adActionWillBegin(EngageAd adUnit){}

    public void adActionDidEnd(EngageAd adUnit){}

    public void adDidBeginPreview(EngageAd adUnit){}

    public void adDidEndPreview(EngageAd adUnit){}

    public void adDidExpand(EngageAd adUnit){}

    public abstract void adDidUnload(EngageAd adUnit);

    public void adDidCancelExpand(EngageAd adUnit){}

    public void adDidCloseExpanded(EngageAd adUnit){}
}
