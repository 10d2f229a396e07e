/*
 * Application entry point that installs multidex, then on creation loads the app configuration,
 * initializes the ad SDK, builds the shared TwentyFourManager and publishes itself through a
 * static reference.
 */
package com.soldatia.hkholidays;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.vpon.ads.VponMobileAds;

public class AppClass extends Application {
  public static AppClass mInstance;

  public static AppClass getMInstance() {
    return mInstance;
  }

  public TwentyFourManager m24Instance = null;

  public TwentyFourManager getM24Instance() {
    return m24Instance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext so the secondary dex files are available before onCreate
    // runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    Logger.d("SafeDK|SafeDK: App> Lcom/soldatia/hkholidays/AppClass;->onCreate()V");
    DexBridge.appClassOnCreateBefore(this);
    super.onCreate();
    AppConfigManager.getInstance().init(this);
    VponMobileAds.initialize(getBaseContext());
    m24Instance = new TwentyFourManager(this);
    // Assigned last, so getMInstance returns null until onCreate has finished.
    mInstance = this;
  }
}
