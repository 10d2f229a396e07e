/*
 * Runs the app's main month-calendar screen. CalendarView reports day taps, long presses and month
 * changes back to this activity. A tap opens a full-screen day dialog that shows the holiday
 * details and edits a per-day note, which Preferences stores under a yyyyMMdd key; the toolbar
 * title opens a month picker paged by year. onCreate copies the remote ad and app configuration
 * into fields, each opening of the day dialog restarts a banner waterfall, and onResume starts an
 * interstitial waterfall once enough minutes have passed since the last one. Drawer screens report
 * back through onActivityResult with request code 1, and a signed-in Google account starts a daily
 * notes backup to Drive from onStart.
 */
package com.soldatia.hkholidays;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.sdk.IMAdSdkBuilder;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.soldatia.hkholidays.ui.CalendarView;
import com.soldatia.hkholidays.ui.Month;
import com.soldatia.hkholidays.ui.MonthDay;
import com.soldatia.hkholidays.ui.MonthPagerAdapter;
import com.soldatia.hkholidays.util.Constants;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponMobileAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself in onCreate as the CalendarView's date, long-press and
 * month-change listener and as the drawer's item listener, so the calendar and the drawer reach it
 * through the callbacks below.
 */
public class MainActivity extends AppCompatActivity
        implements CalendarView.OnDatePickListener,
        CalendarView.OnDateLongPickListener,
        CalendarView.OnMonthChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Gate for pfLog. Because it is final and false, every pfLog call in this class writes
     * nothing, so the ad waterfall trace lines appear only after this is switched on and the app
     * is rebuilt.
     */
    private final boolean debugMode = false;

    /**
     * Bundle keys for the month on screen. onSaveInstanceState stores the month 1-based so that
     * onCreate can treat getInt's default of 0 as "nothing saved".
     */
    private final String BUNDLE_KEY_CUR_YEAR = "BUNDLE_KEY_CUR_YEAR";
    private final String BUNDLE_KEY_CUR_MONTH = "BUNDLE_KEY_CUR_MONTH";

    private ActionBar actionBar;
    private TextView abTitleTextView;

    /**
     * Set in onCreate right after setContentView. decoActionBar, the snackbars and the dialogs all
     * dereference it, so none of them may run before that point.
     */
    private CalendarView mCalendarView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The day dialog currently or last shown. showDayDescriptionDialog dismisses the previous one
     * before building a new one, and onPause dismisses it.
     */
    private Dialog dlgDayDescription;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Latches after the first out-of-range snackbar so that onMonthChange warns only once per
     * activity instance. It is not saved in the instance state, so a recreated activity can warn
     * again.
     */
    private boolean maxYearSnackShown = false;
    /**
     * Year bounds of the month-picker pager. The page index is the year minus REF_BASE_YEAR: 1900
     * is page 0, 2024 is page 124 and 2099 is page 199, which gives the 200 pages
     * InDialogAdapter.getCount returns.
     */
    private final int REF_BASE_YEAR = 1900;
    private final int REF_MAX_YEAR = 2099;

    /**
     * Created in onStart only when a Google account is already signed in. processDailyBackup and
     * saveToGoogleDrive do nothing while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;

    /**
     * Remote app-config values copied in onCreate, some of them refreshed in onRestart. Each keeps
     * the default written here when its lookup or integer parse throws. A min_app_version of 0
     * never triggers the update prompt because version codes are positive, and ad_dialog and
     * ad_splash must equal "1" to enable banners and interstitials.
     */
    private int min_app_version = 0;
    private String ad_dialog = "0";
    private String ad_splash = "0";
    /**
     * Minimum gap, in minutes, between interstitials. onResume starts one only when the minutes
     * since LAST_SPLASH exceed this value, so 240 means more than four hours.
     */
    private int freq_cap = 240;
    private int interstitialThreshold = 5;

    /**
     * Last year with holiday data according to the app config. It is kept as a string and parsed
     * with Integer.parseInt in onMonthChange.
     */
    private String maxHolidayYear = "2100";

    private int versionCode = 0;

    /**
     * A value of 1 makes Saturdays that HolidayManager does not list as work days render as
     * holidays in the day dialog. onCreate loads it from SATURDAY_IS_HOLIDAY and stores 0 the
     * first time.
     */
    private int saturdayIsHoliday = 0;
    /**
     * Boxed so that toString() yields "true" or "false". That string is compared with the
     * HIGH_CONTRAST preference to detect a change in the system setting.
     */
    private Boolean highContrastText = false;
    private String highContrastTooltips;

    /**
     * Parsed remote ad configuration. bannerConfig and splashConfig map a vendor key, optionally
     * with a size suffix such as _300x250, to an ad unit id, and their key order is the order in
     * which the waterfalls try vendors. Each stays null unless its ad_dialog or ad_splash switch
     * is "1".
     */
    private JSONObject ads;
    private JSONObject bannerConfig;
    private JSONObject splashConfig;

    /**
     * Read from admob_app_id in the ad configuration. The admob and gam interstitial steps load
     * nothing while it is null.
     */
    private String admobAppId = null;
    /**
     * One slot per vendor for the latest banner view and interstitial. loadBanner and loadSplash
     * overwrite a slot when they try that vendor, and the failure callbacks clear it, so a slot
     * can hold a view that is still loading.
     */
    private AdView gBannerAd = null;
    private InterstitialAd gSplashAd = null;

    private  AdManagerAdView dBannerAd = null;
    private  AdManagerInterstitialAd dSplashAd = null;

    private  VponBanner vBannerAd = null;
    private  VponInterstitialAd vSplashAd = null;


    private com.facebook.ads.AdView fBannerAd = null;
    private com.facebook.ads.InterstitialAd fSplashAd = null;

    private  MaxAdView aBannerAd = null;
    private  MaxInterstitialAd aSplashAd = null;

    private  EngageAd iBannerAd = null;                     // Innity Banner object
    private  EngageAd iSplashAd = null;                     // Innity Splash object

    /**
     * Vendor whose banner most recently reported a successful load, or null after a failure.
     * showDayDescriptionDialog switches on it to decide which slot's view to attach.
     */
    private String bannerVendor;

    /**
     * Built once in onCreate and passed to the Innity loads in both waterfalls.
     */
    private IMAdSdk imAdSdk;
    /**
     * Per-attempt timeout timers for Innity loads. Each attempt replaces the previous Timer with a
     * new one, and the ready and failed callbacks cancel it.
     */
    private  Timer iSplashTimer;
    private Timer iBannerTimer;

    /**
     * Banner holder inside the current day dialog; it is replaced each time the dialog is rebuilt.
     */
    private FrameLayout mAdContainerView;                   // For Banner in Dialog

    /**
     * Token of the newest banner waterfall. showDayDescriptionDialog sets it to the current time
     * in ms truncated to int, and loadBanner returns at once when its callbackTS differs. Late
     * failure callbacks from a waterfall started by an earlier dialog therefore stop instead of
     * loading more banners. The truncation does no harm because only equality matters.
     */
    private int bannerLoopId = 0;

    /**
     * Public so the delayed Runnable in onBackPressed can reset it. True means a back press in the
     * last two seconds already showed the exit toast.
     */
    public boolean isShowingExitToast = false;

    /**
     * Replaces the toolbar title with an inflated, clickable view whose text comes from the
     * calendar's current year and month. It must run after setSupportActionBar and after
     * mCalendarView is found, as onCreate arranges, because it reads both.
     */
    private void decoActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        View mTitleView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        TextView title = mTitleView.findViewById(R.id.actionbarTitle);
        // The year and month arrive from the calendar as an int pair and are formatted by
        // makeTitleString. onMonthChange keeps this text current afterwards through
        // abTitleTextView.
        title.setText(makeTitleString(mCalendarView.getMonthTitle(8)));
        abTitleTextView = title;
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectMonthDialog();
            }
        });

        // Custom-view display is turned on and the default title hidden, so only the tappable
        // title shows.
        actionBar.setCustomView(mTitleView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Builds and shows the day dialog for dateStr (yyyyMMdd), with msg as the HTML description.
     * The steps are: log the open, dismiss any previous dialog, start a new banner waterfall,
     * attach the banner bannerVendor names, style the date header by holiday status, fill the note
     * editor and wire its listeners, then create and show the Dialog. The listeners refer to
     * dlgDayDescription, which is assigned near the end; this works because no click can reach
     * them before show().
     */
    private void showDayDescriptionDialog(String msg, final String dateStr) {
        Bundle dlgParams = new Bundle();
        dlgParams.putString("content_type", "interaction");
        dlgParams.putString("item_category", "notes");
        dlgParams.putString("item_name", "notes_open");
        mFirebaseAnalytics.logEvent("select_content", dlgParams);


        // Only one day dialog is kept: the previous one is dismissed here before the field is
        // overwritten further down.
        if (dlgDayDescription != null) {
            dlgDayDescription.dismiss();
        }
        LayoutInflater factory = LayoutInflater.from(this);
        final View descriptionDialogView = factory.inflate(R.layout.dlg_day_description, null);
        // Found in the inflated view so that the banner switch below can add to it before the
        // dialog exists.
        mAdContainerView = descriptionDialogView.findViewById(R.id.adViewContainer);

        if (bannerConfig != null){
            try {
                if (bannerConfig.length() > 0) {
                    // Any int that differs from the previous token works; see bannerLoopId.
                    // Opening the dialog twice gives two different tokens, and loadBanner then
                    // drops the remaining steps of the first chain.
                    Long tsLong = System.currentTimeMillis();
                    bannerLoopId = tsLong.intValue();
                    loadBanner(bannerConfig, 0, bannerLoopId);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        if (bannerVendor != null){
            // bannerVendor is set only from load callbacks, so it names a vendor whose load
            // reported success before this point, such as during an earlier opening. A result from
            // the waterfall started just above appears only after its callback has run.
            switch(bannerVendor){
                case "admob":
                    // A View can have only one parent, so a banner still inside the previous
                    // dialog's container is removed from it first; addView would otherwise throw
                    // IllegalStateException. Clearing the old container does no harm because that
                    // dialog was dismissed above.
                    if (gBannerAd != null) {
                        if (gBannerAd.getParent() != null) {
                            ((ViewGroup)gBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(gBannerAd);
                    }
                    break;
                case "vpon":
                    if (vBannerAd != null) {
                        if (vBannerAd.getParent() != null) {
                            ((ViewGroup)vBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(vBannerAd);
                    }
                    break;
                case "facebook":
                    if (fBannerAd != null) {
                        if (fBannerAd.getParent() != null) {
                            ((ViewGroup)fBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(fBannerAd);
                    }
                    break;
                case "applovin":
                    if (aBannerAd != null) {
                        if (aBannerAd.getParent() != null) {
                            ((ViewGroup)aBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(aBannerAd);
                    }
                    break;
                case "innity":
                    if (iBannerAd != null) {
                        // Innity wraps its view in an EngageAd, so the parent check and the attach
                        // go through getView().
                        if (iBannerAd.getView().getParent() != null) {
                            ((ViewGroup)iBannerAd.getView().getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(iBannerAd.getView());
                        // The Engage ad must also be told to show once its view is attached,
                        // unlike the other vendors' views.
                        iBannerAd.show();
                    }
                    break;
                case "gam":
                    if (dBannerAd != null) {
                        if (dBannerAd.getParent() != null) {
                            ((ViewGroup)dBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(dBannerAd);
                    }
                    break;
                default:
                    break;
            }
            // 10 dp converted to pixels (30 px at density 3.0) as bottom spacing under the banner.
            // It is applied only when bannerVendor is set.
            int paddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            mAdContainerView.setPadding(0, 0, 0, paddingPixels);
        }

        TextView tv_msg = descriptionDialogView.findViewById(R.id.tvMsg);
        RelativeLayout tvContainer = descriptionDialogView.findViewById(R.id.tvContainer);
        final EditText txtInput = descriptionDialogView.findViewById(R.id.txtInput);
        final RelativeLayout txtArea = descriptionDialogView.findViewById(R.id.notearea);
        TextView tv_event = descriptionDialogView.findViewById(R.id.tvEvent);
        final ImageView btnClose = descriptionDialogView.findViewById(R.id.btnClose);
        final ImageView edit_icon = descriptionDialogView.findViewById(R.id.edit_icon);
        final ImageView btn_clear = descriptionDialogView.findViewById(R.id.btn_clear);

        TextView dateNumber = descriptionDialogView.findViewById(R.id.tvDateNumber);
        TextView dateMonth = descriptionDialogView.findViewById(R.id.tvMonth);
        TextView dateYear = descriptionDialogView.findViewById(R.id.tvYear);


        // Word wrap is on and the line count is unbounded until the focus listener limits it to
        // five in edit mode.
        txtInput.setHorizontallyScrolling(false);
        txtInput.setMaxLines(Integer.MAX_VALUE);

        // With ENTERSAVE 0 the keyboard shows no action key, so Enter reaches the key listener as
        // a newline. Any other value sets Done, which onEditorAction turns into a save through
        // btnClose.
        if (Preferences.getConfigInt(getApplicationContext(), "ENTERSAVE") == 0) {
            txtInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        } else {
            txtInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // The plain text class is set as the raw input type; wrapping still comes from
        // setHorizontallyScrolling(false) above.
        txtInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Tapping this area closes the dialog when the note is unchanged and opens the
        // unsaved-changes prompt otherwise. That prompt's discard button itself dismisses this
        // dialog, so the empty listener passed here has nothing left to do.
        RelativeLayout clickable = descriptionDialogView.findViewById(R.id.clickable);
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView messageField = dlgDayDescription.findViewById(R.id.txtInput);
                String curMessage = TextUtils.isEmpty((messageField.getText().toString())) ? "" : (messageField.getText().toString());
                String storedText = Preferences.getNote(getApplicationContext(), dateStr);

                // Equality with the stored note is the test for unsaved edits, so typing and then
                // restoring the original text counts as unchanged.
                if (curMessage.equals(storedText)) {
                    dlgDayDescription.dismiss();
                } else {
                    View.OnClickListener onClickListenerYes = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    };
                    // The day dialog stays up behind the prompt until the user decides.
                    showConfirmUnsaveDialog(onClickListenerYes);
                }
            }
        });

        // The LayoutTransition comes from the layout's own animateLayoutChanges setting. Enabling
        // CHANGING also animates the card's size changes, over 150 ms, when the description or the
        // padding is hidden.
        LinearLayout root = descriptionDialogView.findViewById(R.id.root);
        LayoutTransition layoutTransition = root.getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.setDuration(150);

        // A nonzero SHOW_DESC means descriptions are wanted. Each branch below also checks a
        // switch for its kind of day.
        int showDesc = Preferences.getConfigInt(getApplicationContext(), "SHOW_DESC");

        if (highContrastText) {
            tv_msg.setTextColor(getResources().getColor(android.R.color.black));
        }


        Integer showHolidayName = Preferences.getConfigInt(getApplicationContext(), "SHOW_HOLIDAY_NAME");
        Integer showFestival = Preferences.getConfigInt(getApplicationContext(), "SHOW_FESTIVAL");
        // A day is drawn as a holiday when it is a public holiday, a Sunday, or, when
        // saturdayIsHoliday is 1, a Saturday that is not a designated work day. With the switch
        // on, an ordinary Saturday gets the red circle, while a Saturday listed as a work day gets
        // the plain one.
        if (HolidayManager.getInstance().isPublicHoliday(dateStr)
                || HolidayManager.getInstance().isSunday(dateStr)
                || (saturdayIsHoliday == 1 && HolidayManager.getInstance().isSaturday(dateStr) && !HolidayManager.getInstance().isWorkDay(dateStr))) {
            // High contrast uses a filled red circle with white digits and black text. Otherwise
            // an outlined circle is used and all texts take the primary colour.
            if (highContrastText) {
                dateNumber.setBackgroundResource(R.drawable.circle_red);
                int textColor = getResources().getColor(android.R.color.black);
                dateNumber.setTextColor(getResources().getColor(android.R.color.white));
                dateMonth.setTextColor(textColor);
                dateYear.setTextColor(textColor);
                tv_event.setTextColor(textColor);
            } else {
                dateNumber.setBackgroundResource(R.drawable.circle_red_no_fill);
                int textColor = getResources().getColor(R.color.primary_color);
                dateNumber.setTextColor(textColor);
                dateMonth.setTextColor(textColor);
                dateYear.setTextColor(textColor);
                tv_event.setTextColor(textColor);
            }

            // Holiday descriptions need both SHOW_DESC and SHOW_HOLIDAY_NAME. When the description
            // is hidden, the container padding is removed so no gap is left behind.
            if (showDesc != 0 && showHolidayName != 0) {
                tv_msg.setVisibility(View.VISIBLE);
            } else {
                tv_msg.setVisibility(View.GONE);
                tvContainer.setPadding(0,0,0,0);
            }

        } else {
            dateNumber.setBackgroundResource(R.drawable.circle);
            int textColor = getResources().getColor(R.color.normal_text_color);
            dateNumber.setTextColor(textColor);
            dateMonth.setTextColor(textColor);
            dateYear.setTextColor(textColor);
            tv_event.setTextColor(textColor);

            // Non-holiday days use SHOW_FESTIVAL instead of SHOW_HOLIDAY_NAME to make the same
            // decision.
            if (showDesc != 0 && showFestival != 0) {
                tv_msg.setVisibility(View.VISIBLE);
            } else {
                tv_msg.setVisibility(View.GONE);
                tvContainer.setPadding(0,0,0,0);
            }

        }


        String holidayTitle = HolidayManager.getInstance().getHolidayTitle(dateStr);
        tv_event.setText(holidayTitle);
        // dateStr must be yyyyMMdd. For "20240315", the last two characters "15" are the day, the
        // first four "2024" the year, and characters 4 to 6, "03", the month.
        dateNumber.setText(dateStr.substring(dateStr.length() - 2));
        dateYear.setText(dateStr.substring(0 , 4));
        String monthStr = dateStr.substring(4, 6);
        String monthId = "m" + monthStr;
        // The month label is the string resource named m plus the two-digit month, such as m03 for
        // March, looked up by name at runtime.
        int id = getResources().getIdentifier(monthId, "string", getPackageName());
        dateMonth.setText(getString(id));


        // The stored note fills the editor, and the pencil icon shows only when there is no note.
        String text = Preferences.getNote(getApplicationContext(), dateStr);
        txtInput.setText(text);
        txtInput.setTextColor(getResources().getColor(R.color.note_view_txt));
        // The check runs on the editor's text after setText, so a stored empty string and a
        // missing note are treated the same here.
        if (txtInput.getText().toString().length() == 0) {
            edit_icon.setVisibility(View.VISIBLE);
            if (highContrastText) {
                txtInput.setHintTextColor(getResources().getColor(android.R.color.black));
            }
        } else {
            edit_icon.setVisibility(View.GONE);
        }

        // Swallow Enter once the note reaches five lines
        txtInput.setOnKeyListener(new View.OnKeyListener() {
            // Returning true consumes the key so that no newline is inserted; returning false lets
            // the EditText handle it normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (txtInput.getLineCount() >= 5) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Switches the card into edit mode. hasFocus is not consulted, so the same styling runs on
        // every focus change. Edit mode limits the note to five visible lines, hides the
        // description and the clear button, and turns the close button into a tick tagged 1 so
        // that its next click saves.
        txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // requestFocus keeps the field focused even when this listener runs because focus
                // was lost.
                txtInput.requestFocus();
                txtArea.setBackground( getResources().getDrawable(R.drawable.notearea_edit, getTheme()) );
                EditText edt = (EditText) v;
                edt.setTextColor(getResources().getColor(R.color.note_edit_txt, getTheme()));
                edt.setCursorVisible(true);
                setCloseButtonAsTick(btnClose, true);
                edit_icon.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                tv_msg.setVisibility(View.GONE);
                // Works together with the key listener above, which refuses Enter once the note
                // has five lines.
                txtInput.setMaxLines(5);
                tvContainer.setPadding(0,0,0,0);
            }
        });


        // An empty description hides the message row and its padding; otherwise msg is parsed as
        // HTML.
        if (tv_msg != null & msg != null & msg.length() > 0) {
            tv_msg.setText(Html.fromHtml(msg));
        } else {
            tv_msg.setVisibility(View.GONE);
            tvContainer.setPadding(0,0,0,0);
        }

        // The background and the clear button follow whether a note exists: the blank background
        // with the hint and no clear button, or the note background with the clear button.
        if (txtInput.getText().toString().length()==0){
            btn_clear.setVisibility(View.GONE);
            // Show Hint
            txtArea.setBackground( getResources().getDrawable(R.drawable.notearea_view_blank, getTheme()) );
        } else {
            btn_clear.setVisibility(View.VISIBLE);
            txtArea.setBackground( getResources().getDrawable(R.drawable.notearea_view_note, getTheme()) );
        }

        // Reached only when ENTERSAVE is nonzero. performClick runs btnClose's listener, which
        // saves because gaining focus already set its tag to 1.
        txtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // performClick runs the same listener a real tap would.
                    btnClose.performClick();
                    return true;
                }
                return false;
            }
        });

        // Closes the day dialog before asking, so the confirm dialog is the only one on screen.
        // Confirming saves an empty string, which saveTextAndRefreshCalendar treats as removing
        // the note.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDayDescription.dismiss();
                View.OnClickListener onClickListenerYes = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty string takes the removal branch of saveTextAndRefreshCalendar.
                        saveTextAndRefreshCalendar(dateStr, "");
                    }
                };
                showConfirmDialog(onClickListenerYes);
            }
        });

        // The tag set by setCloseButtonAsTick picks the action. Null or 0 closes the dialog and
        // logs notes_close_btn; 1 saves the editor text, restores the cross, hides the keyboard
        // and closes.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag returns the Integer set by setCloseButtonAsTick, and equals(1) compares
                // it with the boxed 1.
                if (btnClose.getTag() == null || !btnClose.getTag().equals(1)){
                    dlgDayDescription.dismiss();
                    Bundle dlgParams = new Bundle();
                    dlgParams.putString("content_type", "interaction");
                    dlgParams.putString("item_category", "notes");
                    dlgParams.putString("item_name", "notes_close_btn");
                    mFirebaseAnalytics.logEvent("select_content", dlgParams);
                } else {
                    // The button goes back to the cross before saving, so its tag no longer asks
                    // for a save.
                    setCloseButtonAsTick(btnClose, false);
                    String oneNote = txtInput.getText().toString();
                    saveTextAndRefreshCalendar(dateStr, oneNote);
                    // The keyboard is hidden while v is still attached, so its window token is
                    // valid; only then is the dialog dismissed.
                    hideKeyboard(v);
                    dlgDayDescription.dismiss();
                }
            }
        });

        // Anonymous subclass so that back can be intercepted. Back while the note field has focus
        // and its text differs from the stored note opens the unsaved-changes prompt instead of
        // closing; in every other case the default back handling dismisses the dialog.
        dlgDayDescription = new Dialog(this, R.style.FullScreenTransparentDialog) {
            @Override
            public void onBackPressed() {
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "notes");
                dlgParams.putString("item_name", "notes_close_back");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);

                // The focused view tells whether the user is editing, which is the only time the
                // text can differ from what is stored.
                View curFocus = dlgDayDescription.getCurrentFocus();

                TextView messageField = dlgDayDescription.findViewById(R.id.txtInput);
                if (curFocus == dlgDayDescription.findViewById(R.id.txtInput)) {
                    String curMessage = TextUtils.isEmpty((messageField.getText().toString())) ? "" : (messageField.getText().toString());
                    String storedText = Preferences.getNote(getApplicationContext(), dateStr);

                    // Same equality test as the outside-tap handler, so both paths agree on what
                    // counts as unsaved.
                    if (curMessage.equals(storedText)) {
                        super.onBackPressed();
                    } else {
                        View.OnClickListener onClickListenerYes = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        };
                        showConfirmUnsaveDialog(onClickListenerYes);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        };
        // The view tree is already wired, so the listeners are live as soon as the dialog shows;
        // the up_stay animation then plays on the card root.
        dlgDayDescription.setContentView(descriptionDialogView);
        dlgDayDescription.show();
        Animation cardAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_stay);
        View cardView = descriptionDialogView.findViewById(R.id.root);
        cardView.startAnimation(cardAnimation);
    }

    /**
     * Leaves edit mode without closing: it hides the soft keyboard for the clicked view's window
     * and restores the view-mode colour and icons. It looks its views up in dlgDayDescription, so
     * it must run while that dialog holds the editor.
     */
    private void hideKeyboard(View clickedView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(clickedView.getWindowToken(), 0);
        ImageView editIcon = dlgDayDescription.findViewById(R.id.edit_icon);
        EditText messageField = dlgDayDescription.findViewById(R.id.txtInput);
        // The text colour switches to the secondary colour to mark view mode.
        messageField.setTextColor(getResources().getColor(R.color.secondary_color));
        if (messageField.getText().toString().length() == 0) {
            editIcon.setVisibility(View.VISIBLE);
        } else {
            editIcon.setVisibility(View.GONE);
        }
        ImageView btnclear = dlgDayDescription.findViewById(R.id.btn_clear);
        // The clear button is shown whatever the content, so an emptied note still offers it.
        btnclear.setVisibility(View.VISIBLE);
    }

    /**
     * Parses timestamps such as 2024-03-15T08:30:00.000Z as UTC, so the Date holds the correct
     * instant whatever the device zone. Any input that does not match this exact pattern,
     * including one without milliseconds, gives null after the stack trace is printed.
     */
    public static Date getUTCDate(String utcFormattedDate) {
        Date date;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The pattern treats Z as a literal character, so the UTC zone set here is what makes
            // the parsed time UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            date = sdf.parse(utcFormattedDate);
        } catch (Exception e) {
            date = null;
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Any stored LANG other than en selects Traditional Chinese for Hong Kong. setLocale writes
     * the chosen language back, so after the first call LANG holds en or zh.
     */
    private void initLocale() {
        if(Preferences.getConfigString(getApplicationContext(), "LANG").equals("en")) {
            setLocale("en", "US");
        } else {
            setLocale("zh", "HK");
        }
    }

    /**
     * Formats the toolbar title from a Month whose month is 0-based, as Calendar expects. Year
     * 2024 with month 2 gives "March 2024  ▾" in English or "2024年03月  ▾" otherwise. The day is
     * fixed to 1 so that a day number missing from a short month cannot roll the date into the
     * next month.
     */
    private String makeTitleStr(Month month) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf;
        calendar.set(month.getYear(), month.getMonth(), 1);
        if (month == null) {
            return "";
        }
        if (Preferences.getConfigString(getApplicationContext(), "LANG").equals("en")) {
            sdf = new SimpleDateFormat("MMMM yyyy", new Locale("en", "US"));
            return sdf.format(calendar.getTime()) + "  ▾";
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月", new Locale("zh", "HK"));
            return sdf.format(calendar.getTime()) + "  ▾";
        }
    }

    /**
     * Builds the same title from a {year, 0-based month} pair. decoActionBar uses it before any
     * Month object is at hand.
     */
    private String makeTitleString(int[] yearMonth) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf;
        calendar.set(yearMonth[0], yearMonth[1], 1);
        if (Preferences.getConfigString(getApplicationContext(), "LANG").equals("en")) {
            sdf = new SimpleDateFormat("MMMM yyyy", new Locale("en", "US"));
            return sdf.format(calendar.getTime()) + "  ▾";
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月", new Locale("zh", "HK"));
            return sdf.format(calendar.getTime()) + "  ▾";
        }
    }

    /**
     * Starts an automatic backup when Drive holds no backups yet or when the first listed file was
     * modified on a different day. A failed query shows a ten-second snackbar whose action opens
     * the backup screen, at most once every 24 hours.
     */
    private void processDailyBackup() {
        if (mDriveServiceHelper != null) {

            mDriveServiceHelper.queryFiles().addOnSuccessListener(new OnSuccessListener<FileList>() {
                @Override
                public void onSuccess(FileList fileList) {
                    // An empty list means there is no backup yet, so the first one is made right
                    // away.
                    if (fileList.getFiles().size() > 0){

                        // The comparison uses the deprecated Date getters, which read the instant
                        // in the device's zone, so days are local calendar days. A last backup at
                        // 23:30 on 14 March and a current time of 08:00 on 15 March give different
                        // dates, so a backup runs.
                        Date lastBackupDate = getUTCDate(fileList.getFiles().get(0).getModifiedTime().toString());
                        Date currentDate = Calendar.getInstance().getTime();
                        if (lastBackupDate.getYear() != currentDate.getYear()
                            || lastBackupDate.getMonth() != currentDate.getMonth()
                            || lastBackupDate.getDate() != currentDate.getDate()){
                            saveToGoogleDrive();
                        }
                    } else {
                        // FIRST_BACKUP
                        saveToGoogleDrive();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // LENGTH_INDEFINITE is replaced on the next line by an explicit 10,000 ms
                    // duration, so the bar disappears on its own after ten seconds.
                    final Snackbar snackbar = Snackbar.make(mCalendarView, R.string.backupError, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setDuration((int) TimeUnit.SECONDS.toMillis(10));
                    snackbar.setActionTextColor(getResources().getColor(R.color.snack_text_action_color));
                    View sbView = snackbar.getView();
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
                    params.gravity = Gravity.BOTTOM;
                    params.setMargins(5, 0, 5, 0);
                    sbView.setLayoutParams(params);
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(getResources().getColor(R.color.snack_text_color));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    sbView.setBackgroundColor(getResources().getColor(R.color.snack_text_bg));
                    snackbar.setAction(R.string.fixNow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            Intent it = new Intent(MainActivity.this, BackupActivity.class);
                            startActivity(it);
                        }
                    });

                    // USER_BACKUP_ALERT holds the time of the last alert shown, in ms. The bar
                    // shows only when at least DAY_IN_MILLIS (86,400,000 ms) has passed, and the
                    // timestamp is updated only when it shows.
                    Long tsLong = System.currentTimeMillis();
                    Long userTs = Preferences.getConfigLong(getApplicationContext(), "USER_BACKUP_ALERT");
                    Long interval = DateUtils.DAY_IN_MILLIS;
                    // An alert at 09:00 yesterday and a current time of 08:59 today is one minute
                    // short of a day, so nothing shows.
                    if (tsLong - userTs >= interval){
                        snackbar.show();
                        Preferences.setConfigLong(MainActivity.this, "USER_BACKUP_ALERT", System.currentTimeMillis());
                    }
                }
            });
        }
    }

    /**
     * Writes or removes the note for dateStr and redraws its cell. Whether a note existed before
     * the change decides the analytics event: empty input removes the note and logs
     * notes_remove_text only if one existed, and non-empty input logs notes_add when there was
     * none and notes_edit otherwise.
     */
    private void saveTextAndRefreshCalendar(String dateStr, String inputText) {
        // The note's emptiness before the write drives the analytics choice below.
        boolean isEmpty = Preferences.getNote(getApplicationContext(), dateStr).toString().isEmpty();

        // An empty input is never stored as a note; its key is removed instead.
        if (inputText.equals("")) {
            Preferences.removeNote(getApplicationContext(), dateStr);
            if (!isEmpty) {
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "notes");
                dlgParams.putString("item_name", "notes_remove_text");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            }
        } else {
            Preferences.setNotes(getApplicationContext(), dateStr, inputText);
            if (isEmpty) {
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "notes");
                dlgParams.putString("item_name", "notes_add");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            } else {
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "notes");
                dlgParams.putString("item_name", "notes_edit");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            }
        }
        // Parsed in the default zone from yyyyMMdd, so "20240315" becomes midnight on 15 March
        // 2024 and the adapter can find that day's cell.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date noteDate = null;
        try {
            noteDate = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Redraws only that day rather than reloading the whole month.
        mCalendarView.getAdapter().updateCellOfDay(noteDate);
    }

    /**
     * Backs up the string Preferences.getAllNotes returns. With fewer than Constants.BACKUP_MAX
     * files it creates a new file named hkholidays- plus the current ms; otherwise it overwrites
     * the file at index BACKUP_MAX − 1 of the query result, keeping the count at the limit. Which
     * file that is depends on the order queryFiles returns: with N files and a limit of N, the Nth
     * listed file is rewritten.
     */
    private void saveToGoogleDrive() {

        // Read once before the query, so the upload contains the notes as they were when the
        // backup started.
        final String userData = Preferences.getAllNotes(getApplicationContext());

        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.queryFiles().addOnSuccessListener(new OnSuccessListener<FileList>() {
                @Override
                public void onSuccess(FileList fileList) {
                    Task<Void> saveTask;
                    // At or above the limit no new file is created, so this method does not grow
                    // the file count.
                    if (fileList.getFiles().size() >= Constants.BACKUP_MAX){
                        File oldestFile = fileList.getFiles().get(Constants.BACKUP_MAX - 1);
                        saveTask = mDriveServiceHelper.saveBackup(oldestFile.getId(), oldestFile.getName(), userData);
                    } else {
                        // The ms suffix keeps names unique between backups.
                        String fileName = "hkholidays-" + System.currentTimeMillis();
                        saveTask = mDriveServiceHelper.createBackup(fileName, userData);
                    }
                    // Success is reported once the upload has finished.
                    saveTask.addOnSuccessListener(unused -> {
                        Bundle dlgParams = new Bundle();
                        dlgParams.putString("content_type", "interaction");
                        dlgParams.putString("item_category", "backup");
                        dlgParams.putString("item_name", "backup_auto_success");
                        mFirebaseAnalytics.logEvent("select_content", dlgParams);
                        Toast.makeText(MainActivity.this, R.string.backupCompleted, Toast.LENGTH_SHORT).show();
                    }).addOnFailureListener(e -> Log.w("PFDEBUG", "Unable to backup data.", e));
                }
            }).addOnFailureListener(e -> Log.w("PFDEBUG", "Unable to backup data.", e));
        }
    }

    /**
     * The tag also serves as state for btnClose's listener: 1 means save on the next click, 0
     * means just close.
     */
    private void setCloseButtonAsTick(ImageView btnClose, boolean isTick) {
        if (isTick) {
            btnClose.setImageResource(R.drawable.tick_green);
            btnClose.setTag(1);
        } else {
            btnClose.setImageResource(R.drawable.cross);
            btnClose.setTag(0);
        }
    }

    /**
     * Confirm-remove dialog. Tapping the dim root dismisses both this dialog and the day dialog.
     * The first child swallows clicks so that taps on the card do not fall through to the root.
     * Remove dismisses this dialog and then runs onClickListenerYes, and cancel closes both
     * dialogs.
     */
    private void showConfirmDialog(final View.OnClickListener onClickListenerYes) {
        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View confirmDialogView = inflater.inflate(R.layout.dlg_confirm, null);
        // The root view is the full-screen dim layer, and a tap on it counts as cancel.
        confirmDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                dlgDayDescription.dismiss();
            }
        });
        ViewGroup dialog = (ViewGroup) confirmDialogView;
        // An empty listener on the first child consumes taps on the card so they do not reach the
        // root's listener.
        dialog.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The callback runs after this dialog is gone.
        confirmDialogView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                onClickListenerYes.onClick(v);
            }
        });
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                dlgDayDescription.dismiss();
            }
        });

        confirmDialog.setContentView(confirmDialogView);
        // Cancelable, so back closes only this dialog.
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Unsaved-changes prompt that back and outside taps cannot close, so the user must choose.
     * Discard dismisses the day dialog and this one, then runs the callback; cancel closes only
     * this one and refocuses the note field so that editing resumes.
     */
    private void showConfirmUnsaveDialog(final View.OnClickListener onClickListenerYes) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View confirmDialogView = inflater.inflate(R.layout.dlg_confirm_unsave, null);
        // Looked up before the prompt is built, so dlgDayDescription must already be showing with
        // its editor.
        final TextView textview = dlgDayDescription.findViewById(R.id.txtInput);

        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog) {
            @Override
            public void onBackPressed() {
            }
        };
        // Empty listener: taps on the dim layer do nothing, so an outside tap cannot dismiss the
        // prompt.
        confirmDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewGroup dialog = (ViewGroup) confirmDialogView;
        dialog.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The day dialog is closed first, so the edits are discarded along with it.
        confirmDialogView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDayDescription.dismiss();
                confirmDialog.dismiss();
                onClickListenerYes.onClick(v);
            }
        });
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Focusable in touch mode lets requestFocus succeed after a touch, so editing can
                // continue in the same field.
                textview.setFocusableInTouchMode(true);
                textview.requestFocus();
            }
        });
        confirmDialog.setContentView(confirmDialogView);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Month picker. The pager opens on the shown year's page and tvYear mirrors the page's year.
     * Picking a month calls goToMonth with tvYear's value and the 0-based month index, then closes
     * the picker. The arrows step one year and are hidden at 1900 and 2099. Swipes, arrow taps,
     * picks and closes are each logged.
     */
    private void showSelectMonthDialog() {
        // focusedYear, taken from the calendar's current month, picks the first page.
        Month shownMonth = mCalendarView.getMonth(4);
        int focusedMonth = shownMonth.getMonth();
        Month shownMonthForYear = mCalendarView.getMonth(5);
        int focusedYear = shownMonthForYear.getYear();

        Bundle dlgParams = new Bundle();   // Event logging
        dlgParams.putString("content_type", "interaction");
        dlgParams.putString("item_category", "month");
        dlgParams.putString("item_name", "month_open");
        mFirebaseAnalytics.logEvent("select_content", dlgParams);
        // Back closes the picker and logs month_close_back.
        final Dialog monthDialog = new Dialog(this, R.style.FullScreenTransparentDialog) {
            @Override
            public void onBackPressed() {
                dismiss();
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "month");
                dlgParams.putString("item_name", "month_close_back");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            }
        };
        LayoutInflater inflater = LayoutInflater.from(this);
        // Same layout pattern as the confirm dialogs: a full-screen dim root with the card as its
        // first child.
        final View monthDialogView = inflater.inflate(R.layout.dlg_date_picker, null);
        monthDialog.setContentView(monthDialogView);
        monthDialog.setCancelable(true);
        // Tapping outside the card closes the picker; the root's first child swallows clicks so
        // that taps inside do not.
        monthDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDialog.dismiss();
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "month");
                dlgParams.putString("item_name", "month_close_dim");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            }
        });
        ViewGroup dialog = (ViewGroup) monthDialogView;
        dialog.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Year arrows. INVISIBLE keeps their space, so the year label does not shift when one is
        // hidden.
        final ImageView stroke_left = monthDialogView.findViewById(R.id.stroke_left);
        final ImageView stroke_right = monthDialogView.findViewById(R.id.stroke_right);

        final TextView tvYear = monthDialogView.findViewById(R.id.tvYear);

        // Looked up through the dialog, which works because setContentView has already run.
        final ViewPager horizontalScroller = monthDialog.findViewById(R.id.twelve_months_grid_container);
        InDialogAdapter inDialogAdapter = new InDialogAdapter(this);
        horizontalScroller.setAdapter(inDialogAdapter);
        // The page index is the year minus 1900, so 2024 opens page 124.
        horizontalScroller.setCurrentItem(focusedYear - REF_BASE_YEAR);

        // Only the scroll-state callback does work; the year updates are tied to SETTLING rather
        // than to onPageSelected.
        horizontalScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // At SETTLING the current item is already the target page, so tvYear and the
                // arrows update before the scroll finishes. Settling on page 199 shows 2099 and
                // hides the right arrow.
                if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    int newYear = (horizontalScroller.getCurrentItem() + REF_BASE_YEAR);
                    tvYear.setText(newYear + "");
                    if (REF_MAX_YEAR == newYear) {
                        stroke_right.setVisibility(View.INVISIBLE);
                    } else {
                        stroke_right.setVisibility(View.VISIBLE);
                    }
                    if (REF_BASE_YEAR == newYear) {
                        stroke_left.setVisibility(View.INVISIBLE);
                    } else {
                        stroke_left.setVisibility(View.VISIBLE);
                    }

                } else if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The start of a drag is logged as a swipe even if the pager settles back on
                    // the same year.
                    Bundle dlgParams = new Bundle();
                    dlgParams.putString("content_type", "interaction");
                    dlgParams.putString("item_category", "month");
                    dlgParams.putString("item_name", "month_changeyear_swipe");
                    mFirebaseAnalytics.logEvent("select_content", dlgParams);
                }
            }
        });

        // The year comes from tvYear, not from the page index, so tvYear must stay in step with
        // the pager; the settle handler and both arrow handlers keep it so.
        inDialogAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With tvYear at "2024", a tap on the fourth cell (index 3) goes to April 2024.
                mCalendarView.goToMonth(Integer.parseInt(tvYear.getText().toString()), i);
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "month");
                dlgParams.putString("item_name", "month_select");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
                monthDialog.dismiss();
            }
        });

        // The initial arrow state uses <= and >=, so a year outside 1900–2099 also hides the arrow
        // pointing further out.
        tvYear.setText("" + focusedYear);
        if (REF_MAX_YEAR <= focusedYear) {
            stroke_right.setVisibility(View.INVISIBLE);
        } else {
            stroke_right.setVisibility(View.VISIBLE);
        }
        if (REF_BASE_YEAR >= focusedYear) {
            stroke_left.setVisibility(View.INVISIBLE);
        } else {
            stroke_left.setVisibility(View.VISIBLE);
        }

        stroke_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The year text and the page move together. The smooth scroll then reaches
                // SETTLING, which writes the same year again.
                int newYear = Integer.parseInt(tvYear.getText().toString()) - 1;
                tvYear.setText("" + newYear);
                // The single-argument setCurrentItem scrolls smoothly. The left arrow is hidden on
                // page 0, at 1900.
                horizontalScroller.setCurrentItem(horizontalScroller.getCurrentItem() - 1);
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "month");
                dlgParams.putString("item_name", "month_changeyear_arrow");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
                if (REF_MAX_YEAR == newYear) {
                    stroke_right.setVisibility(View.INVISIBLE);
                } else {
                    stroke_right.setVisibility(View.VISIBLE);
                }
                if (REF_BASE_YEAR == newYear) {
                    stroke_left.setVisibility(View.INVISIBLE);
                } else {
                    stroke_left.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mirror of the left arrow, moving one year forward; it is hidden at 2099.
        stroke_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int newYear = Integer.parseInt(tvYear.getText().toString()) + 1;
                tvYear.setText("" + newYear);
                horizontalScroller.setCurrentItem(horizontalScroller.getCurrentItem() + 1);
                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "interaction");
                dlgParams.putString("item_category", "month");
                dlgParams.putString("item_name", "month_changeyear_arrow");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
                if (REF_MAX_YEAR == newYear) {
                    stroke_right.setVisibility(View.INVISIBLE);
                } else {
                    stroke_right.setVisibility(View.VISIBLE);
                }
                if (REF_BASE_YEAR == newYear) {
                    stroke_left.setVisibility(View.INVISIBLE);
                } else {
                    stroke_left.setVisibility(View.VISIBLE);
                }
            }
        });

        // All listeners are set before show, so the first interaction already uses them.
        monthDialog.show();
    }

    /**
     * Pager adapter that builds one twelve-month grid per year from 1900 to 2099. On the current
     * year's page, today's month is circled red with white text; on every other page, that same
     * month is circled grey. Month taps are forwarded to onItemClickListener with the 0-based
     * index.
     */
    public class InDialogAdapter extends PagerAdapter {
        public Context mContext;

        public InDialogAdapter(Context context) {
            mContext = context;
        }

        /**
         * No-op default, so a tap before setOnItemClickListener has something to call.
         */
        public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };

        /**
         * Replaces the no-op default; showSelectMonthDialog sets it right after creating the
         * adapter.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Inflated without a parent and then added by hand, as PagerAdapter requires.
            // destroyItem removes the same view, and isViewFromObject compares by identity because
            // that view is also the key object.
            final ViewGroup timeSelectView = (ViewGroup) mInflater.inflate(R.layout.twelve_months_grid, null, false);
            container.addView(timeSelectView);
            // The order matters: list index 0 is January and 11 is December, matching the 0-based
            // Calendar months that goToMonth receives.
            final List<TextView> monthTitles = Arrays.asList(timeSelectView.findViewById(R.id.jan),
                    timeSelectView.findViewById(R.id.feb),
                    timeSelectView.findViewById(R.id.mar),
                    timeSelectView.findViewById(R.id.apr),
                    timeSelectView.findViewById(R.id.may),
                    timeSelectView.findViewById(R.id.jun),
                    timeSelectView.findViewById(R.id.jul),
                    timeSelectView.findViewById(R.id.aug),
                    timeSelectView.findViewById(R.id.sep),
                    timeSelectView.findViewById(R.id.oct),
                    timeSelectView.findViewById(R.id.nov),
                    timeSelectView.findViewById(R.id.dec));
            // currentYear and currentMonth are the statics set from today in onCreate. With today
            // in March 2024, page 124's index-2 cell is red, and index 2 on every other page is
            // grey.
            if(position == currentYear - REF_BASE_YEAR) {
                monthTitles.get(currentMonth).setBackgroundResource(R.drawable.circle_red);
                monthTitles.get(currentMonth).setTextColor(getResources().getColor(android.R.color.white));
            } else {
                monthTitles.get(currentMonth).setBackgroundResource(R.drawable.circle_grey);
                monthTitles.get(currentMonth).setTextColor(getResources().getColor(android.R.color.black));
            }
            // Each cell gets its own listener that looks up its position, so the cells share no
            // state.
            for (TextView monthTitle : monthTitles) {
                monthTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf on the fixed list gives 0 to 11. Both position and id receive
                        // that index, and the AdapterView argument is null.
                        int wantedIndex = monthTitles.indexOf(v);
                        onItemClickListener.onItemClick(null, v, wantedIndex, wantedIndex);
                    }
                });
            }
            return timeSelectView;
        }

        @Override
        public int getCount() {
            // 2099 − 1900 + 1 = 200 pages.
            return (REF_MAX_YEAR - REF_BASE_YEAR + 1);
        }

        /**
         * Removes the view built in instantiateItem; pages are rebuilt when they scroll back into
         * range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }




    /**
     * Today's day, 0-based month and year, set in onCreate and read by InDialogAdapter. Being
     * static, they are shared by every instance of this activity.
     */
    private static int currentDate = 0;
    private static int currentMonth = 0;
    private static int currentYear = 0;

    /**
     * Update prompt that reuses the confirm layout with a new header. Both buttons finish the
     * activity, and the positive one first opens the store listing for this package.
     */
    private void showUpdateDialog() {
        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmDialogView = inflater.inflate(R.layout.dlg_confirm, null);
        TextView headerText = confirmDialogView.findViewById(R.id.dlg_header_text);
        headerText.setText(R.string.updateToLatestVersion);

        confirmDialog.setContentView(confirmDialogView);
        // Not cancelable, so back and outside taps cannot skip the prompt.
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        AppConfigManager.apiAppConfig();

        confirmDialogView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                final String appPackageName = getPackageName();
                try {
                    // The market: scheme opens the store app; when no app handles it, the
                    // ActivityNotFoundException falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                MainActivity.this.finish();

            }
        });
        // Declining also finishes the activity.
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                MainActivity.this.finish();
            }
        });

    }

    /**
     * A 10 ms one-shot haptic tick at default strength, used by the toolbar buttons.
     * VibrationEffect requires API 26.
     */
    private void vibrate(){
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /**
     * One step of the banner waterfall. It takes the key at banner_index, creates that vendor's
     * view and starts its load. Success sets bannerVendor; a failure or timeout clears
     * bannerVendor and the slot and calls this method again with banner_index + 1, and unknown
     * keys advance at once. The chain ends past the last key or when callbackTS is no longer
     * bannerLoopId. With keys admob_320x50 then vpon and no fill from either, index 0 leads to 1,
     * then 2 equals the count, and the method returns with bannerVendor null.
     */
    public void loadBanner(JSONObject banner_json, int banner_index, int callbackTS) throws JSONException {

        boolean isLatestBanner = false;

        int banner_count = 0;
        if (banner_json != null){
            banner_count = banner_json.length();
        }

        // An equality test only: a stale token leaves isLatestBanner false, and the guard below
        // returns.
        if ((callbackTS) == bannerLoopId){
            isLatestBanner = true;
        }

        // Ends the chain past the last key, on a negative index, or when a newer dialog has
        // started its own waterfall.
        if (banner_index < 0 || banner_index >= banner_count || !isLatestBanner){
            return;
        }

        // Keys come from names() in the JSON object's order, so the order in the remote config
        // decides which vendor is tried first.
        String currentVendor = banner_json.names().getString(banner_index);
        String adId = banner_json.getString(currentVendor);
        pfLog(callbackTS + (isLatestBanner ? "" : " (Expired)") + " ["   + (banner_index + 1) + "/" + banner_count +  "] "  + currentVendor + " (" + adId + ")");

        if (adId == null && currentVendor == null) {
            try {
                loadBanner(banner_json, (banner_index + 1), callbackTS);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Size suffixes: _300x250 is a medium rectangle, _320x100 a large banner, and _320x50
            // or no suffix a standard banner. Each vendor maps these to its own size constants.
            switch(currentVendor) {
                case "admob_320x50":
                case "admob_320x100":
                case "admob_300x250":
                case "admob":
                    gBannerAd = new AdView(this);
                    gBannerAd.setAdUnitId(adId);
                    // The size is picked from the suffix; both the unsuffixed key and _320x50 map
                    // to BANNER.
                    if (currentVendor.equals("admob_300x250")){
                        gBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    } else if (currentVendor.equals("admob_320x100")) {
                        gBannerAd.setAdSize(AdSize.LARGE_BANNER);
                    } else {
                        gBannerAd.setAdSize(AdSize.BANNER);
                    }
                    // The listener captures banner_json, banner_index and callbackTS, so a late
                    // failure continues the chain it belongs to, and the token check stops it if a
                    // newer dialog has started another.
                    gBannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            pfLog("[AD] Admob Banner AD CLICKED.");
                        }

                        // For this vendor, failure is the only path to the next one. The state is
                        // cleared so the dialog will not attach a failed view, then index + 1 is
                        // tried with the same token.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            pfLog("[AD] Admob Banner NO FILL. " + adError.toString());
                            bannerVendor = null;
                            gBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            pfLog("[AD] Admob Banner LOGGING IMPRESSION.");
                        }

                        @Override
                        public void onAdLoaded() {
                            // From this point the dialog's switch picks this vendor.
                            pfLog("[AD] Admob Banner AD LOADED.");
                            bannerVendor = "admob";
                        }
                    });
                    AdRequest bRequest = new AdRequest.Builder().build();
                    gBannerAd.loadAd(bRequest);
                    break;

                case "gam_320x50":
                case "gam_320x100":
                case "gam_300x250":
                case "gam":
                    // Same case layout as admob, using AdManagerAdView; success sets bannerVendor
                    // to gam.
                    dBannerAd = new AdManagerAdView(this);
                    dBannerAd.setAdUnitId(adId);
                    if (currentVendor.equals("gam_300x250")) {
                        dBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    } else if (currentVendor.equals("gam_320x100")) {
                        dBannerAd.setAdSize(AdSize.LARGE_BANNER);
                    } else {
                        dBannerAd.setAdSize(AdSize.BANNER);
                    }
                    dBannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            pfLog("[AD] GAM Banner AD CLICKED.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            pfLog("[AD] GAM Banner NO FILL. " + adError.toString());
                            bannerVendor = null;
                            dBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            pfLog("[AD] GAM Banner LOGGING IMPRESSION.");
                        }

                        @Override
                        public void onAdLoaded() {
                            pfLog("[AD] GAM Banner AD LOADED.");
                            bannerVendor = "gam";
                        }
                    });
                    AdManagerAdRequest dBRequest = new AdManagerAdRequest.Builder().build();
                    dBannerAd.loadAd(dBRequest);
                    break;

                case "vpon_320x50":
                case "vpon_320x100":
                case "vpon_300x250":
                case "vpon":
                    // Here _320x100 maps to SMART_BANNER rather than to a fixed large banner as
                    // with the other vendors.
                    if (currentVendor.equals("vpon_300x250")){
                        vBannerAd = new VponBanner(this, adId, VponAdSize.IAB_MRECT);
                    } else if (currentVendor.equals("vpon_320x100")) {
                        vBannerAd = new VponBanner(this, adId, VponAdSize.SMART_BANNER);
                    } else {
                        vBannerAd = new VponBanner(this, adId, VponAdSize.BANNER);
                    }
                    vBannerAd.setAdListener(new VponAdListener() {
                        @Override
                        public void onAdLeftApplication() {
                            pfLog("[AD] VPON Banner AD LEFT APPLICATION.");
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            pfLog("[AD] VPON Banner NO FILL. " + i);
                            bannerVendor = null;
                            vBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            pfLog("[AD] VPON Banner AD LOADED.");
                            bannerVendor = "vpon";
                        }

                        @Override
                        public void onAdOpened() {
                            pfLog("[AD] VPON Banner AD OPENED.");
                        }
                    });
                    VponAdRequest.Builder vBRequestBuilder = new VponAdRequest.Builder();
                    // Auto refresh is off, so the banner changes only when a new waterfall loads
                    // it.
                    vBRequestBuilder.setAutoRefresh(false);
                    vBannerAd.loadAd(vBRequestBuilder.build());
                    break;

                case "facebook_320x50":
                case "facebook_320x100":
                case "facebook_300x250":
                case "facebook":
                    // The three size keys map to heights of 250, 90 and 50.
                    if (currentVendor.equals("facebook_300x250")) {
                        fBannerAd = new com.facebook.ads.AdView(this, adId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                    } else if (currentVendor.equals("facebook_320x100")) {
                        fBannerAd = new com.facebook.ads.AdView(this, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                    } else {
                        fBannerAd = new com.facebook.ads.AdView(this, adId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    }
                    com.facebook.ads.AdListener fBannerListener = new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            pfLog("[AD] Facebook Banner NO FILL. " + adError.getErrorMessage());
                            bannerVendor = null;
                            fBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            pfLog("[AD] Facebook Banner AD LOADED.");
                            bannerVendor = "facebook";
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            pfLog("[AD] Facebook Banner AD CLICKED.");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            pfLog("[AD] Facebook Banner LOGGING IMPRESSION.");
                        }
                    };
                    // The listener is supplied through the load config built from the view.
                    fBannerAd.loadAd(fBannerAd.buildLoadAdConfig().withAdListener(fBannerListener).build());
                    break;

                case "applovin_320x50":
                case "applovin_320x100":
                case "applovin_300x250":
                case "applovin":
                    // An MREC view gets a frame 250 dp tall and _320x100 one 90 dp tall. The plain
                    // banner gets the SDK's adaptive height converted to pixels, raised to at
                    // least 50 pixels.
                    if (currentVendor.equals("applovin_300x250")) {
                        aBannerAd = new MaxAdView(adId, MaxAdFormat.MREC,this);
                        aBannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, 250)));
                    } else if (currentVendor.equals("applovin_320x100")) {
                        aBannerAd = new MaxAdView(adId, this);
                        aBannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this, 90)));
                    } else {
                        aBannerAd = new MaxAdView(adId, this);
                        int width = ViewGroup.LayoutParams.MATCH_PARENT;
                        int height = AppLovinSdkUtils.dpToPx(this, MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight());
                        if (height < 50){
                            height = 50;
                        }
                        aBannerAd.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    }
                    // Auto refresh is stopped below, so this banner too changes only with a new
                    // waterfall.
                    aBannerAd.setExtraParameter("adaptive_banner", "true");
                    aBannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                    aBannerAd.stopAutoRefresh();
                    aBannerAd.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdExpanded(MaxAd ad) {
                            pfLog("[AD] appLovin Banner EXPANDED.");
                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {
                            pfLog("[AD] appLovin Banner COLLAPSED.");
                        }

                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            pfLog("[AD] appLovin Banner AD LOADED.");
                            bannerVendor = "applovin";
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            pfLog("[AD] appLovin Banner AD DISPLAYED.");
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            pfLog("[AD] appLovin Banner AD HIDDEN.");
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {
                            pfLog("[AD] appLovin Banner AD CLICKED.");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            pfLog("[AD] appLovin Banner NO FILL. " + error.getMessage());
                            bannerVendor = null;
                            aBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            pfLog("[AD] appLovin Banner DISPLAY FAILED.");
                        }
                    });
                    aBannerAd.loadAd();
                    break;

                case "innity_320x50":
                case "innity_300x250":
                case "innity":
                    // A new timer for each attempt. The field points at the latest one, and the
                    // timeout task checks it before acting.
                    iBannerTimer = new Timer();
                    AdExecutor.AdLoadCallback innityLoadCallback = new AdExecutor.AdLoadCallback() {
                        @Override
                        public void adReady(AdUnit ad) {
                            pfLog("[AD] Innity Banner READY");
                            // Cancelling stops the pending timeout; the task's own check also
                            // skips the timeout once bannerVendor is set.
                            iBannerTimer.cancel();
                            bannerVendor = "innity";
                            iBannerAd = (EngageAd) ad;
                        }
                        @Override
                        public void adFailed(String s, Exception e) {
                            pfLog("[AD] Innity Banner NO_FILL. " + e.getMessage());
                            iBannerTimer.cancel();
                            bannerVendor = null;
                            iBannerAd = null;
                            try {
                                loadBanner(banner_json, (banner_index + 1), callbackTS);
                            } catch(JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    };

                    IMAdEngage.AdEventCallback innityEventCallback = new IMAdEngage.AdEventCallback() {
                        @Override
                        public void adWasClicked(EngageAd ad) {
                            pfLog("[AD] Innity Banner WAS CLICKED.");
                        }
                        @Override
                        public void adActionWillBegin(EngageAd ad) {
                            pfLog("[AD] Innity Banner ACTION WILL BEGIN.");
                        }
                        public void adActionDidEnd(EngageAd ad) {
                            pfLog("[AD] Innity Banner ACTION DID END.");
                        }
                        @Override
                        public void adActionWillLeaveApplication(EngageAd ad) {
                            pfLog("[AD] Innity Banner ACTION WILL LEAVE APPLICATION.");
                        }
                        @Override
                        public void adDidBeginPreview(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID BEGIN PREVIEW.");
                        }
                        @Override
                        public void adDidEndPreview(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID END PREVIEW.");
                        }
                        @Override
                        public void adDidCancelExpand(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID CANCEL EXPAND.");
                        }
                        @Override
                        public void adDidExpand(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID EXPAND");
                        }
                        @Override
                        public void adDidCloseExpanded(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID CLOSE EXPANDED");
                        }
                        @Override
                        public void adDidUnload(EngageAd ad) {
                            pfLog("[AD] Innity Banner DID UNLOAD.");
                        }
                    };
                    // load returns the ad object synchronously, or null. Readiness arrives later
                    // through innityLoadCallback, and the timeout is scheduled only when an object
                    // came back.
                    EngageAd eAd = IMAdEngage.with(imAdSdk, "5405").load(MainActivity.this, adId, new TargetProperties(), innityLoadCallback,
                            innityEventCallback, null);
                    // With no ad object no timeout is scheduled, and the waterfall then depends on
                    // adFailed.
                    if (eAd != null) {
                        // This gives the vendor 1000 ms to become ready before the waterfall moves
                        // on. The TimerTask runs on the Timer's own thread and hands the timeout to
                        // the main thread, where the ad callbacks and views live.
                        final Timer timer = iBannerTimer;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(() -> {
                                    // Skipped when the ad became ready or failed in the meantime.
                                    if (timer != iBannerTimer || bannerVendor != null) return;
                                    pfLog("[AD] Innity Banner TIME OUT");
                                    iBannerTimer.cancel();
                                    bannerVendor = null;
                                    iBannerAd = null;
                                    try {
                                        loadBanner(banner_json, (banner_index + 1), callbackTS);
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }, 1000);
                    }
                    break;
                // Unrecognised vendor keys are skipped synchronously by moving to the next index.
                default:
                    try {
                        loadBanner(banner_json, (banner_index + 1), callbackTS);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Mutes the music stream while an interstitial is on screen. Each vendor's show callback calls
     * this, and the matching close callback calls unmuteSound.
     */
    public void muteSound() {
        AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void unmuteSound() {
        AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Interstitial waterfall. It uses the same index pattern as loadBanner but no token: failure
     * callbacks recurse with splash_index + 1, and the first vendor that loads is shown at once.
     * When an ad is shown, the minute stamp taken at the start of this step goes into LAST_SPLASH,
     * which onResume compares with freq_cap, and USER_APP_COUNTER is reset. Vpon logs
     * interstitial_show on load; the other vendors log it when the ad is shown.
     */
    public void loadSplash(JSONObject splash_json, int splash_index) throws JSONException {
        int splash_count = 0;

        if (splash_json != null){
            splash_count = splash_json.length();
        }

        // TextUtils.isEmpty also treats null as empty, so a missing switch ends at the No Splash
        // source log.
        if (!TextUtils.isEmpty(ad_splash)) {
            // Minutes since the epoch: ms / 1000 / 60, so 1,710,000,000,000 ms becomes 28,500,000.
            Long tsLong = System.currentTimeMillis() / 1000 / 60;
            pfLog("[loadSplash] vendor_index: " + splash_index + " / vendor_count: " + splash_count + " / ad_splash: " + ad_splash);
            // Proceeds only with ad_splash "1" and an index in range. Otherwise the else branch
            // logs interstitial_unavailable, which is also where a chain ends after every vendor
            // has failed.
            if (splash_index >= 0 && splash_index < splash_count && ad_splash.equals("1")) {
                String currentVendor = splash_json.names().getString(splash_index);
                String adId = splash_json.getString(currentVendor);

                if (adId == null && currentVendor == null) {
                    try {
                        loadSplash(splash_json, (splash_index+1));
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Each case starts an asynchronous load and returns; the next step, if any,
                    // runs from a failure callback.
                    switch(currentVendor){

                        // Innity shows inside the activity's own layout. When ready, it makes the
                        // window full screen, adds the ad view to the innitySplash container on a
                        // black background, and sets the container's bottom margin to minus the
                        // status bar height (24 px becomes −24). adDidUnload undoes these changes.
                        case "innity":
                            iSplashTimer = new Timer();
                            AdExecutor.AdLoadCallback innityLoadCallback = new AdExecutor.AdLoadCallback() {
                                @Override
                                public void adReady(AdUnit ad) {
                                    pfLog("[AD] Innity Splash READY");
                                    iSplashTimer.cancel();
                                    iSplashAd = (EngageAd) ad;
                                    // Full screen hides the status bar while the ad covers the
                                    // layout; adDidUnload clears the flag.
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    ViewGroup parentView = findViewById(R.id.innitySplash);
                                    parentView.addView(iSplashAd.getView());
                                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();

                                    // A negative bottom margin equal to the status bar height
                                    // stretches the container past the bottom edge by that amount.
                                    int bottomMargin = iSplashAd.getView().getStatusBarHeight();
                                    bottomMargin = bottomMargin * (- 1);

                                    parentView.setBackgroundColor(Color.BLACK);
                                    params.bottomMargin = bottomMargin;
                                    parentView.setLayoutParams(params);

                                    iSplashAd.show();
                                    muteSound();
                                    // Recorded on ready because Innity is shown right here in this
                                    // callback.
                                    Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                    Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);

                                    Bundle dlgParams = new Bundle();
                                    dlgParams.putString("content_type", "ads");
                                    dlgParams.putString("item_category", "interstitial");
                                    dlgParams.putString("item_name", "interstitial_show");
                                    dlgParams.putString("value", "Innity");
                                    mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                }
                                @Override
                                public void adFailed(String s, Exception e) {
                                    pfLog("[AD] Innity Splash NO_FILL.");
                                    iSplashTimer.cancel();
                                    iSplashAd = null;
                                    try {
                                        loadSplash(splash_json, (splash_index+1));
                                    } catch(JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            };

                            IMAdEngage.AdEventCallback innityEventCallback = new IMAdEngage.AdEventCallback() {
                                @Override
                                public void adWasClicked(EngageAd ad) {
                                    pfLog("[AD] Innity Splash CLICKED");
                                }
                                @Override
                                public void adActionWillBegin(EngageAd ad) {
                                    pfLog("[AD] Innity Splash Will Begin");
                                }
                                public void adActionDidEnd(EngageAd ad) {
                                    pfLog("[AD] Innity Splash Did End");
                                }
                                @Override
                                public void adActionWillLeaveApplication(EngageAd ad) {
                                    pfLog("[AD] Innity Splash Will Leave Application");
                                }
                                @Override
                                public void adDidBeginPreview(EngageAd ad) {
                                    pfLog("[AD] Innity Splash ");
                                }
                                @Override
                                public void adDidEndPreview(EngageAd ad) {
                                    pfLog("[AD] Innity Splash ");
                                }
                                @Override
                                public void adDidCancelExpand(EngageAd ad) {
                                    pfLog("[AD] Innity Splash Cancel Expand");
                                }
                                @Override
                                public void adDidExpand(EngageAd ad) {
                                    pfLog("[AD] Innity Splash DISPLAYED");
                                }
                                @Override
                                public void adDidCloseExpanded(EngageAd ad) {
                                    pfLog("[AD] Innity Splash CLOSED");
                                    unmuteSound();
                                }
                                @Override
                                public void adDidUnload(EngageAd ad) {
                                    // The ad view is detached from its parent, and the window and
                                    // container are restored for the calendar.
                                    pfLog("[AD] Innity Splash Unload");
                                    ViewGroup parent = (ViewGroup) ad.getView().getParent();
                                    parent.removeView(ad.getView());
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    ViewGroup parentView = findViewById(R.id.innitySplash);
                                    parentView.setBackgroundColor(Color.TRANSPARENT);
                                    unmuteSound();
                                }
                            };
                            // The same load call shape as the banner step, with the splash
                            // callbacks.
                            EngageAd eAd = IMAdEngage.with(imAdSdk, "5405").load(MainActivity.this, adId, new TargetProperties(), innityLoadCallback,
                                                innityEventCallback, null);
                            if (eAd != null) {
                                // After 1000 ms this task only writes a log line; moving on to the
                                // next vendor happens in adFailed.
                                iSplashTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        pfLog("[AD] Innity Splash TIME OUT");
                                    }
                                }, 1000);
                            }
                            break;

                        // The ad is shown directly from onAdLoaded once isReady confirms it. A
                        // display failure moves on to the next vendor, just like a load failure.
                        case "applovin":
                            aSplashAd = new MaxInterstitialAd(adId, this);
                            aSplashAd.setListener(new MaxAdListener() {
                                @Override
                                public void onAdLoaded(final MaxAd ad) {
                                    pfLog("[AD] Applovin Splash LOADED");
                                    // The ad is shown only when the SDK reports it ready.
                                    if (aSplashAd.isReady()) {
                                        aSplashAd.showAd();
                                    }
                                }

                                @Override
                                public void onAdDisplayed(final MaxAd ad) {
                                    pfLog("[AD] AppLovin Splash DISPLAYED");
                                    muteSound();
                                    Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                    Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);

                                    Bundle dlgParams = new Bundle();
                                    dlgParams.putString("content_type", "ads");
                                    dlgParams.putString("item_category", "interstitial");
                                    dlgParams.putString("item_name", "interstitial_show");
                                    dlgParams.putString("value", "Applovin");
                                    mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                }

                                @Override
                                public void onAdHidden(final MaxAd ad) {
                                    pfLog("[AD] AppLovin Splash CLOSED");
                                    unmuteSound();
                                }

                                @Override
                                public void onAdClicked(final MaxAd ad) {
                                    pfLog("[AD] AppLovin Splash CLICKED");
                                }

                                // On a load failure the slot is cleared and the next key is tried.
                                @Override
                                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                                    pfLog("[AD] AppLovin Splash NO_FILL");
                                    aSplashAd = null;
                                    try {
                                        loadSplash(splash_json, (splash_index + 1));
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A display failure is treated like no fill and moves to the next
                                // key.
                                @Override
                                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                                    pfLog("[AD] AppLovin Splash NO_FILL.");
                                    aSplashAd = null;
                                    try {
                                        loadSplash(splash_json, (splash_index + 1));
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            aSplashAd.loadAd();
                            break;

                        // Shown from onAdLoaded; dismissal unmutes the sound.
                        case "facebook":
                            fSplashAd = new com.facebook.ads.InterstitialAd(this, adId);
                            InterstitialAdListener fSplashListener = new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    pfLog("[AD] Facebook Splash DISPLAYED");
                                    muteSound();
                                    Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                    Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);

                                    Bundle dlgParams = new Bundle();
                                    dlgParams.putString("content_type", "ads");
                                    dlgParams.putString("item_category", "interstitial");
                                    dlgParams.putString("item_name", "interstitial_show");
                                    dlgParams.putString("value", "Facebook");
                                    mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    pfLog("[AD] Facebook Splash CLOSED");
                                    unmuteSound();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    pfLog("[AD] Facebook Splash NO_FILL");
                                    fSplashAd = null;
                                    try {
                                        loadSplash(splash_json, (splash_index + 1));
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    pfLog("[AD] Facebook Splash LOADED");
                                    // isAdLoaded confirms the load before show is called.
                                    if (fSplashAd.isAdLoaded()) {
                                        fSplashAd.show();
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    pfLog("[AD] Facebook Splash CLICKED");
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    pfLog("[AD] Facebook Splash LOGGING IMPRESSION");
                                }
                            };
                            fSplashAd.loadAd(fSplashAd.buildLoadAdConfig().withAdListener(fSplashListener).build());
                            break;

                        // Shown from onAdLoaded when ready; the open callback mutes the sound and
                        // records LAST_SPLASH.
                        case "vpon":
                            vSplashAd = new VponInterstitialAd(this, adId);
                            vSplashAd.setAdListener(new VponAdListener() {
                                @Override
                                public void onAdClosed() {
                                    pfLog("[AD] VPON Splash CLOSED");
                                    unmuteSound();
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    pfLog("[AD] VPON Splash LEFT_APPLICATION");
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    pfLog("[AD] VPON Splash NO_FILL");
                                    vSplashAd = null;
                                    try {
                                        loadSplash(splash_json, (splash_index + 1));
                                    } catch(JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAdLoaded() {

                                    // The analytics event is logged here, before show is called.
                                    if (vSplashAd != null && vSplashAd.isReady()) {
                                        pfLog("[AD] VPON Splash LOADED");

                                        Bundle dlgParams = new Bundle();
                                        dlgParams.putString("content_type", "ads");
                                        dlgParams.putString("item_category", "interstitial");
                                        dlgParams.putString("item_name", "interstitial_show");
                                        dlgParams.putString("value", "Vpon");
                                        mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                        vSplashAd.show();
                                    }
                                }

                                // The frequency stamp and the counter reset happen on open.
                                @Override
                                public void onAdOpened() {
                                    pfLog("[AD] VPON Splash OPENED");
                                    muteSound();
                                    Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                    Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);
                                }
                            });
                            VponAdRequest.Builder vSplashRequestBuilder = new VponAdRequest.Builder();
                            vSplashAd.loadAd(vSplashRequestBuilder.build());
                            break;

                        case "admob":
                            // Both the unit id and the app id from the ad config must be present.
                            // Otherwise this step loads nothing and does not call the next index,
                            // so the waterfall ends here.
                            if (adId != null && admobAppId != null) {
                                AdRequest sRequest = new AdRequest.Builder().build();

                                // Static load: the ad object arrives in onAdLoaded, is kept in
                                // gSplashAd, gets its full-screen callbacks, and is shown
                                // immediately.
                                InterstitialAd.load(MainActivity.this, adId, sRequest,
                                        new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdLoaded(InterstitialAd interstitialAd) {

                                                pfLog("[AD] Admob Splash LOADED");
                                                gSplashAd = interstitialAd;

                                                // The sound is muted once the ad shows and restored in
                                                // onAdDismissedFullScreenContent.
                                                if (gSplashAd != null) {
                                                    gSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdClicked() {
                                                            pfLog("[AD] Admob Splash CLICKED");
                                                        }

                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            // Called when fullscreen content is dismissed.
                                                            pfLog("[AD] Admob Splash CLOSED");
                                                            gSplashAd = null;
                                                            unmuteSound();
                                                        }

                                                        @Override
                                                        public void onAdImpression(){
                                                            // Called when an impression is recorded for an ad.
                                                            pfLog("[AD] Admob Splash LOGGING IMPRESSION");
                                                        };

                                                        @Override
                                                        public void onAdShowedFullScreenContent(){
                                                            // Called when ad is shown.
                                                            pfLog("[AD] Admob Splash DISPLAYED");
                                                            muteSound();

                                                            Bundle dlgParams = new Bundle();
                                                            dlgParams.putString("content_type", "ads");
                                                            dlgParams.putString("item_category", "interstitial");
                                                            dlgParams.putString("item_name", "interstitial_show");
                                                            dlgParams.putString("value", "Admob");
                                                            mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                                            Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                                            Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);
                                                        }
                                                    });
                                                    // show needs the activity; muting and the frequency
                                                    // stamp follow in onAdShowedFullScreenContent.
                                                    gSplashAd.show(MainActivity.this);
                                                }
                                            }

                                            // On no fill the slot is cleared and the next key is
                                            // tried with the same JSON.
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                pfLog("[AD] Admob Splash NO_FILL / " + loadAdError.toString());
                                                gSplashAd = null;
                                                try {
                                                    loadSplash(splash_json, (splash_index + 1));
                                                } catch(JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                            break;

                        // Same flow as admob using the Ad Manager classes, with the same app-id
                        // requirement.
                        case "gam":
                            if (adId != null && admobAppId != null) {
                                AdManagerAdRequest sRequest = new AdManagerAdRequest.Builder().build();

                                AdManagerInterstitialAd.load(MainActivity.this, adId, sRequest,
                                        new AdManagerInterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {

                                                pfLog("[AD] GAM Splash LOADED");
                                                dSplashAd = interstitialAd;

                                                if (dSplashAd != null) {
                                                    dSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdClicked() {
                                                            pfLog("[AD] GAM Splash CLICKED");
                                                        }

                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            // Called when fullscreen content is dismissed.
                                                            pfLog("[AD] GAM Splash CLOSED");
                                                            dSplashAd = null;
                                                            unmuteSound();
                                                        }

                                                        @Override
                                                        public void onAdImpression(){
                                                            // Called when an impression is recorded for an ad.
                                                            pfLog("[AD] GAM Splash LOGGING IMPRESSION");
                                                        };

                                                        @Override
                                                        public void onAdShowedFullScreenContent(){
                                                            // Called when ad is shown.
                                                            pfLog("[AD] GAM Splash DISPLAYED");
                                                            muteSound();

                                                            Bundle dlgParams = new Bundle();
                                                            dlgParams.putString("content_type", "ads");
                                                            dlgParams.putString("item_category", "interstitial");
                                                            dlgParams.putString("item_name", "interstitial_show");
                                                            dlgParams.putString("value", "GAM");
                                                            mFirebaseAnalytics.logEvent("select_content", dlgParams);
                                                            Preferences.setConfigLong(getApplicationContext(), "LAST_SPLASH", tsLong);
                                                            Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", 0);
                                                        }
                                                    });
                                                    dSplashAd.show(MainActivity.this);
                                                }
                                            }

                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                pfLog("[AD] GAM Splash NO_FILL / " + loadAdError.toString());
                                                dSplashAd = null;
                                                try {
                                                    loadSplash(splash_json, (splash_index + 1));
                                                } catch(JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                            break;

                        // Unknown vendor keys move on to the next index.
                        default:
                            try {
                                loadSplash(splash_json, (splash_index + 1));
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                    }
                }
            } else {
                // Logged to analytics as interstitial_unavailable below.
                pfLog("[AD] No Splash available");

                Bundle dlgParams = new Bundle();
                dlgParams.putString("content_type", "ads");
                dlgParams.putString("item_category", "interstitial");
                dlgParams.putString("item_name", "interstitial_unavailable");
                mFirebaseAnalytics.logEvent("select_content", dlgParams);
            }

        } else {
            // Reached when ad_splash is null or empty.
            pfLog("[AD] No Splash source");
        }
    }



    // ===== Override =====
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the notes, backup and settings screens, all started with request
        // code 1. The locale is re-applied first because settings may change the language. The
        // extras carry one instruction: goto with a yyyyMMdd date jumps there and opens that day's
        // dialog, refresh lists yyyyMMdd dates whose cells are redrawn, and refreshLayout reloads
        // the calendar.
        super.onActivityResult(requestCode, resultCode, data);

        initLocale();

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();

                // Only the first matching key is acted on, checked in the order goto, refresh,
                // refreshLayout.
                if (bundle.containsKey("goto")) {
                    String strDate = bundle.getString("goto");
                    // For "20240315" the year is 2024 and the month 3, and goToMonth gets 2
                    // because it expects 0-based months.
                    int focusedYear = Integer.parseInt(strDate.substring(0 , 4));
                    int focusedMonth = Integer.parseInt(strDate.substring(4, 6));

                    mCalendarView.goToMonth(focusedYear, focusedMonth - 1);
                    // Opened with an empty description, so the message row is hidden and only the
                    // holiday title and the note show.
                    showDayDescriptionDialog("", strDate);
                } else if (bundle.containsKey("refresh")) {
                    // Each date string is parsed as yyyyMMdd, and only its cell is redrawn.
                    MonthPagerAdapter mcAdapter = mCalendarView.getAdapter();
                    ArrayList<String> datelist = bundle.getStringArrayList("refresh");
                    for (int i = 0; i < datelist.size(); i++) {
                        Date date = null;
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        try {
                            date = format.parse(datelist.get(i));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        mcAdapter.updateCellOfDay(date);
                    }
                } else if (bundle.containsKey("refreshLayout")) {
                    mCalendarView.reload();
                }
            }
        }
    }

    /**
     * Double-back exit: the first press shows a toast and sets isShowingExitToast for 2000 ms, and
     * a second press within that window runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isShowingExitToast) {
            super.onBackPressed();
        } else {
            // Show split-second Toast to indicate user that if another back key pressed will exit the app
            Toast.makeText(this, R.string.exit_alert, Toast.LENGTH_SHORT).show();
            // Set here and cleared by the delayed Runnable 2000 ms later.
            isShowingExitToast = true;

            // If the user doesn't press back again within 2 seconds, the application returns to normal
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowingExitToast = false;
                }
            }, 2000);
        }
    }

    /**
     * Redraws the calendar so its cells pick up the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCalendarView.reload();
    }

    /**
     * The order matters. The locale is applied before any string is read, the remote-config fields
     * are read before the ad setup that checks them, HolidayManager is initialised before the
     * layout with the calendar is inflated, and the action bar and drawer are set up after
     * setContentView. The month shown at the end comes from the saved state when present,
     * otherwise from today.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied first, so later getString calls such as the first-run note use the chosen
        // language.
        initLocale();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        // Each value has its own try, so a missing config or an unparsable number leaves only that
        // field at its default.
        try {
            ad_dialog = AppConfigManager.getInstance().getAppConfig().ad_dialog;
        } catch (Exception e) {}

        try {
            ad_splash = AppConfigManager.getInstance().getAppConfig().ad_splash;
        } catch (Exception e) {}

        try {
            freq_cap = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().freq_cap);
        } catch (Exception e) {}

        try {
            interstitialThreshold = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().interstitialThreshold);
        } catch (Exception e) {}

        try {
            min_app_version = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().min_app_version);
        } catch (Exception e) {}


        // Initialize the AdMob SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                pfLog("Admob SDK ready");
            }
        });


        // The max mediation provider is set before initializeSdk, and verbose SDK logging is
        // turned on afterwards.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                pfLog("AppLovin SDK ready");
            }
        });
        AppLovinSdk.getInstance( this ).getSettings().setVerboseLogging( true );


        // The Audience Network and Vpon SDKs are initialised with default settings before any
        // load.
        AudienceNetworkAds.initialize(this);

        VponMobileAds.initialize(this);


        imAdSdk = new IMAdSdkBuilder(this).build();

        // AD_CONFIG holds the ad configuration saved by an earlier launch; this launch writes its
        // own remote value further down, after this block has run. A new remote config therefore
        // takes effect from the next onCreate.
        String adConfig = Preferences.getConfigString(getApplicationContext(), "AD_CONFIG");
        if (adConfig != null && !"".equals(adConfig)) {
            try {
                JSONObject adConfigJSON = new JSONObject(adConfig);
                // Without an ads object nothing is set and only a log line is written.
                if (adConfigJSON.has("ads")) {
                    ads = adConfigJSON.getJSONObject("ads");

                    if (adConfigJSON.has("admob_app_id")){

                        admobAppId = adConfigJSON.getString("admob_app_id");

                        // With an app id present, ads are muted and set to volume 0 through the
                        // Mobile Ads settings.
                        if (admobAppId != null) {
                            MobileAds.setAppMuted(true);
                            MobileAds.setAppVolume( 0 );
                        }
                    }

                    // The splash and banner objects are taken only when their switches are "1".
                    // Otherwise the fields stay null, which onResume and showDayDescriptionDialog
                    // treat as no ads.
                    if (ad_splash.equals("1")) {
                        if (ads.has("splash")){
                            splashConfig = ads.getJSONObject("splash");

                        }
                    }

                    // Banners load only when ad_dialog is "1".
                    if (ad_dialog.equals("1")) {
                        if (ads.has("banner")){
                            bannerConfig = ads.getJSONObject("banner");
                        }

                    }

                } else {
                    pfLog("JSON error." );
                }
            } catch (JSONException e) {
                pfLog("JSON error: " + e);
                e.printStackTrace();
            }

        }


        // -1 is treated as not yet set, so the first launch stores 0.
        if (Preferences.getConfigInt(getApplicationContext(), "SATURDAY_IS_HOLIDAY") != -1){
            saturdayIsHoliday = Preferences.getConfigInt(getApplicationContext(), "SATURDAY_IS_HOLIDAY");
        } else {
            saturdayIsHoliday = 0;
            Preferences.setConfigInt(getApplicationContext(), "SATURDAY_IS_HOLIDAY", saturdayIsHoliday);
        }

        // The build's version code from the generated BuildConfig.
        versionCode = BuildConfig.VERSION_CODE;

        if (versionCode < min_app_version) {
            showUpdateDialog();
        }

        // A negative REMINDER is treated as never configured. The reminder is then turned on at
        // 08:00, stored as 480 minutes in REMINDER_TIME, scheduled through NotificationHelper, and
        // its boot receiver is enabled.
        if (Preferences.getConfigInt(getApplicationContext(), "REMINDER") < 0) {
            int reminderHour = 8;
            int reminderMin = 0;

            int defaultHour = (int) Math.floor(reminderHour);
            int defaultMin = (int) Math.floor(reminderMin);
            // REMINDER 1 marks the reminder as on, so this block runs only once and onResume's
            // permission check applies.
            Preferences.setConfigInt(getApplicationContext(), "REMINDER", 1);
            Preferences.setConfigInt(getApplicationContext(), "REMINDER_TIME", reminderHour*60);
            NotificationHelper.scheduleRepeatingRTCNotification(getApplicationContext(), defaultHour, defaultMin);
            NotificationHelper.enableBootReceiver(getApplicationContext());
        }

        String mGoogleDriveScope = "https://www.googleapis.com/auth/drive.appdata";
        String mGoogleDriveClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        // Sign-in options requesting the Drive app-data scope, a server auth code and the email.
        // onStart later uses whatever account is already signed in.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(mGoogleDriveScope))
                .requestServerAuthCode(mGoogleDriveClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        // Generate a persistent UID on first launch
        if (Preferences.getConfigString(getApplicationContext(), "UID") == null) {
            String uid = UUID.randomUUID().toString();
            Preferences.setConfigString(getApplicationContext(), "UID", uid);
        }

        // check high contrast text setting
        String highContrastTextPrev = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        // get current configuration
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        // Stored as "true" or "false" so that onRestart and onResume can compare against it and
        // relaunch when the system setting changes.
        if (!highContrastText.toString().equals(highContrastTextPrev)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
        }


        // Calendar Initialize - Year / Month
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today as an int such as 20240315; its string form is the key for the first-run note
        // below.
        int todayYmd = Integer.parseInt(sdf.format(today.getTime()));
        // The month is 0-based here, as Calendar.MONTH returns it.
        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        currentDate = today.get(Calendar.DATE);

        // FIRST_RUN stays -1 until onResume sets it to 1, so the welcome note is seeded only on
        // the very first onCreate, and never over an existing note for today.
        if (Preferences.getConfigInt(getApplicationContext(), "FIRST_RUN") == -1) {
            String firstrunNote = Preferences.getNote(getApplicationContext(), String.valueOf(todayYmd));
            if ((firstrunNote == null || firstrunNote.equals(""))) {
                Preferences.setNotes(getApplicationContext(), String.valueOf(todayYmd), getString(R.string.firstRunMsg));
            }
        }


        // Fetches are throttled to one per hour, and the defaults come from the bundled XML.
        // fetchAndActivate completes asynchronously, so the getString below reads the values that
        // were active before this fetch.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        // These defaults apply until a fetched value is activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                        } else {
                            pfLog("Config params Fetch failed");
                        }
                    }
                });

        // Saved for the next launch's ad setup; see the AD_CONFIG read above.
        String ad_config = mFirebaseRemoteConfig.getString("ad_config");
        Preferences.setConfigString(getApplicationContext(), "AD_CONFIG", ad_config);
        // HolidayManager is initialised before the calendar layout is inflated.
        HolidayManager.getInstance().init(this);

        setContentView(R.layout.act_main_wrapper);

        // This activity receives the calendar's tap, long-press and month-change callbacks.
        mCalendarView = findViewById(R.id.main_lunar_view);
        mCalendarView.setOnDatePickListener(this);
        mCalendarView.setOnDateLongPickListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        // The high-contrast indicator shows only when the system setting is on. Tooltips need API
        // 26, and a tap opens the help page for that mode in the browser, in the device language.
        View accessibleImg = findViewById(R.id.highcontrasticon);
        if (highContrastText) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                highContrastTooltips = getString(R.string.highContrastTextMode);
                accessibleImg.setTooltipText(highContrastTooltips);
            }
            accessibleImg.setVisibility(View.VISIBLE);
            accessibleImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://www.holiday-help.example/hkholidays/help.php?";
                    String language = getResources().getConfiguration().locale.getLanguage();
                    String question = "&q=hc";
                    // The query combines the device language code with the q parameter, giving for
                    // example lang=en&q=hc.
                    String query = url  +  "lang=" + language + question;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Window window = this.getWindow();
        // Clears translucency and lets the window paint the status bar in the primary colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_color));

        // Needs the support action bar set just above and mCalendarView found earlier.
        decoActionBar();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };

        // The toggle keeps the drawer icon in step with the drawer, and syncState draws its
        // initial state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A recreated activity, for example after rotation, returns to the month it was showing.
        if (savedInstanceState != null) {
            int bundleMonth = savedInstanceState.getInt(BUNDLE_KEY_CUR_MONTH);
            int bundleYear = savedInstanceState.getInt(BUNDLE_KEY_CUR_YEAR);

            // Both values must be positive, since 0 means nothing was saved. A saved month 3 and
            // year 2024 reopen through goToMonthDay(2024, 2, 1).
            if (bundleMonth > 0 && bundleYear > 0) {
                mCalendarView.goToMonthDay(bundleYear, bundleMonth - 1, 1);

            } else {
                mCalendarView.backToToday();
            }
        } else {
            mCalendarView.backToToday();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Long press and tap behave the same. The date is formatted as yyyyMMdd, the key used for
     * notes and holiday lookups.
     */
    @Override
    public void onDateLongPick(CalendarView view, MonthDay monthDay) {
        showDayDescriptionDialog(HolidayManager.getInstance().getDayDescription(monthDay.getCalendar()), (new SimpleDateFormat("yyyyMMdd")).format(monthDay.getCalendar().getTime()));
    }

    @Override
    public void onDatePick(CalendarView view, MonthDay monthDay) {
        showDayDescriptionDialog(HolidayManager.getInstance().getDayDescription(monthDay.getCalendar()), (new SimpleDateFormat("yyyyMMdd")).format(monthDay.getCalendar().getTime()));
    }

    /**
     * Destroys the Vpon, Facebook, AppLovin and Innity banners held in their slots before the
     * activity goes.
     */
    @Override
    public void onDestroy() {

        if (vBannerAd != null){
            vBannerAd.destroy();
        }

        if (fBannerAd != null){
            fBannerAd.destroy();
        }

        if (aBannerAd != null){
           aBannerAd.destroy();
        }

        if (iBannerAd != null){
            iBannerAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Called when the calendar moves to another month. It reports the month to analytics as a
     * yyyyMM screen name, updates the toolbar title, and once per instance warns when the month's
     * year lies beyond max_holiday_year from the app config.
     */
    @Override
    public void onMonthChange(Month month, Boolean usingVibrate) {

        // Day 1 keeps the formatted month correct even when today's day number does not exist in
        // the target month.
        Calendar changedMonth = Calendar.getInstance();
        changedMonth.set(month.getYear(), month.getMonth(), 1);

        // yyyyMM is the analytics screen name (202403 for March 2024), and yyyy feeds the year
        // check.
        String monthStr =(new SimpleDateFormat("yyyyMM")).format(changedMonth.getTime());
        String yearStr =(new SimpleDateFormat("yyyy")).format(changedMonth.getTime());

        // Post to Firebase SDK
        mFirebaseAnalytics.setCurrentScreen(this, monthStr, null);

        // The title is built by makeTitleStr, which formats it in the chosen language.
        abTitleTextView.setText(makeTitleStr(month));

        // maxYearSnackShown turns true only after the warning shows, so later months do not repeat it.
        if (!maxYearSnackShown){
            // With max_holiday_year "2025", scrolling to any month of 2026 shows the ten-second
            // snackbar and sets the latch; months of 2025 itself do not.
            int checkYear = Integer.parseInt(yearStr);
            String msg = getString(R.string.maxHolidayYearMsg);
            final Snackbar snackbar = Snackbar.make(mCalendarView, msg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration((int) TimeUnit.SECONDS.toMillis(10));
            snackbar.setActionTextColor(getResources().getColor(R.color.snack_text_action_color));
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.snack_text_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            sbView.setBackgroundColor(getResources().getColor(R.color.snack_text_bg));
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)sbView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.setMargins( 0, 0, 0, 0);
            sbView.setLayoutParams(params);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });

            // Read from the app config on each check, so a value refreshed in onRestart applies.
            maxHolidayYear = AppConfigManager.getInstance().getAppConfig().max_holiday_year;
            if (checkYear > Integer.parseInt(maxHolidayYear)){
                snackbar.show();
                maxYearSnackShown = true;
            }
        }
    }

    /**
     * Drawer actions. Each logs its own drawer_ event, then either invites through a share sheet
     * or opens the notes, backup or settings screen without a transition animation. Those three
     * use request code 1 so their results reach onActivityResult. The drawer is closed afterwards,
     * and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_invitefriends) { // Invite Friend
            Bundle dlgParams = new Bundle();
            dlgParams.putString("content_type", "interaction");
            dlgParams.putString("item_category", "drawer");
            dlgParams.putString("item_name", "drawer_invite");
            mFirebaseAnalytics.logEvent("select_content", dlgParams);

            // The share text is the localised message followed by the store link for this package.
            final String appPackageName = getPackageName();
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.sharemsg) + "\n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                // If starting the share intent throws, the store page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_notes) { // Notes
            Bundle dlgParams = new Bundle();
            dlgParams.putString("content_type", "interaction");
            dlgParams.putString("item_category", "drawer");
            dlgParams.putString("item_name", "drawer_notes");
            mFirebaseAnalytics.logEvent("select_content", dlgParams);

            Intent intent = new Intent(getApplicationContext(), NotesActivity.class);
            startActivityForResult(intent, 1);
            // Zero animations make the switch immediate.
            overridePendingTransition(0,0);
        } else if (id == R.id.nav_backup) { // Backup
            Bundle dlgParams = new Bundle();
            dlgParams.putString("content_type", "interaction");
            dlgParams.putString("item_category", "drawer");
            dlgParams.putString("item_name", "drawer_backup");
            mFirebaseAnalytics.logEvent("select_content", dlgParams);

            Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(0,0);
        } else if (id == R.id.nav_setting) { // Settings
            Bundle dlgParams = new Bundle();
            dlgParams.putString("content_type", "interaction");
            dlgParams.putString("item_category", "drawer");
            dlgParams.putString("item_name", "drawer_setting");
            mFirebaseAnalytics.logEvent("select_content", dlgParams);

            Intent intent = new Intent(getApplicationContext(), Setting.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(0,0);
        }
        // Closed for every item, including ones without an action.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Toolbar buttons are matched by their condensed titles. Today jumps back to today. The view
     * toggle cycles TOGGLE_VIEW 0 → 1 → 2 → 0, changes the icon to match, and reloads. Every tap,
     * including ones on other items, logs navbtn with the chosen name, which is empty when neither
     * title matched.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String itemName = "";

        if (item.getTitleCondensed().equals("opt_today")) {
            vibrate();
            mCalendarView.backToToday();
            itemName = "navbtn_today";
        } else if (item.getTitleCondensed().equals("opt_toggleview")) {
            vibrate();
            int currentView = Preferences.getConfigInt(getApplicationContext(), "TOGGLE_VIEW");
            // Any value other than 1 or 2, including an unset one, counts as 0 and moves to 1.
            switch(currentView) {
                case 1:
                    Preferences.setConfigInt(getApplicationContext(), "TOGGLE_VIEW", 2);
                    item.setIcon(R.drawable.ic_infoonly);
                    itemName = "toggleview_hidenote";
                    break;
                case 2:
                    Preferences.setConfigInt(getApplicationContext(), "TOGGLE_VIEW", 0);
                    item.setIcon(R.drawable.ic_infomore);
                    itemName = "toggleview_normal";
                    break;
                default:
                    Preferences.setConfigInt(getApplicationContext(), "TOGGLE_VIEW", 1);
                    item.setIcon(R.drawable.ic_infoless);
                    itemName = "toggleview_light";
            }
            // Reloads so that every cell redraws in the new mode.
            mCalendarView.reload();
        }

        Bundle dlgParams = new Bundle();
        dlgParams.putString("content_type", "interaction");
        dlgParams.putString("item_category", "navbtn");
        dlgParams.putString("item_name", itemName);
        mFirebaseAnalytics.logEvent("select_content", dlgParams);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen dismisses the day dialog, so text typed there but not saved is dropped.
     * The Vpon banner is paused until onResume.
     */
    @Override
    public void onPause() {
        // Null until the first day dialog has been shown.
        if(dlgDayDescription != null){
            dlgDayDescription.dismiss();
        }

        if (vBannerAd != null) {
            vBannerAd.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs when the user returns after the activity was stopped. It re-applies the locale,
     * relaunches the app from its launch intent if the high-contrast setting changed, refreshes
     * three app-config values with explicit fallbacks, repeats the update check, and
     * re-initialises HolidayManager.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        // A language change made on another screen is applied before this screen is drawn again.
        initLocale();

        // check high contrast text setting
        String highContrastTextPrev = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        // get current configuration
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        if (!highContrastText.toString().equals(highContrastTextPrev)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
            // restart the UI
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP starts the launch activity afresh, so the screen is rebuilt with the new
            // contrast styling.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        AppConfigManager.apiAppConfig();
        // Unlike onCreate, failures here reset the fields to explicit defaults: "0", 0 and "2100".
        try {
            ad_dialog = AppConfigManager.getInstance().getAppConfig().ad_dialog;
        } catch (Exception e) {
            ad_dialog = "0";
        }

        try {
            min_app_version = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().min_app_version);
        } catch (Exception e) {
            min_app_version = 0;
        }

        try {
            maxHolidayYear = AppConfigManager.getInstance().getAppConfig().max_holiday_year;
        } catch (Exception e) {
            maxHolidayYear = "2100";
        }

        if (versionCode < min_app_version) {
            showUpdateDialog();
        }

        HolidayManager.getInstance().init(getApplicationContext());
    }

    /**
     * Runs on every return to the screen. On the first resume of a new calendar day it counts the
     * app open, logs the note count, reloads and returns to today, and checks the notification
     * permission. It then decides on an interstitial by the frequency cap, re-checks high
     * contrast, applies the week-start headers, rebuilds the drawer menu and marks the first run
     * as done.
     */
    @Override
    public void onResume() {
        super.onResume();
        initLocale();

        // Read before today's date is written back after the daily block.
        String lastOpenDate = Preferences.getConfigString(getApplicationContext(), "USER_LAST_OPEN_APP_DATE");
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat convertDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = convertDateFormat.format(today);

        // Dates are compared as yyyy-MM-dd strings, so this block runs on the first resume of each
        // day, whatever the time.
        if (!lastOpenDate.equals(currentDate)){
            // Counts the days the app was opened since the last interstitial; each interstitial
            // shown resets it to 0.
            int userAppCounter = Preferences.getConfigInt(getApplicationContext(), "USER_APP_COUNTER") + 1;
            Preferences.setConfigInt(getApplicationContext(), "USER_APP_COUNTER", userAppCounter);

            // Logged as app_open, with the count as a string value.
            int numberOfNotes = Preferences.getNoteCount(getApplicationContext());


            Bundle dlgParams = new Bundle();
            dlgParams.putString("content_type", "stats");
            dlgParams.putString("item_category", "stats");
            dlgParams.putString("item_name", "notes_count");
            dlgParams.putString("value", String.valueOf(numberOfNotes));
            mFirebaseAnalytics.logEvent("app_open", dlgParams);

            // A new day reloads the month and jumps to today, so an app left open overnight moves
            // on to the new date.
            mCalendarView.reload();
            mCalendarView.backToToday();


            NotificationManager manager = NotificationHelper.getNotificationManager(getApplicationContext());
            NotificationChannel notificationChannel = manager.getNotificationChannel("notes");

            // Warns when reminders are on but the notes channel is missing, notifications are
            // blocked, or the channel's importance is NONE. The snackbar action opens Settings
            // with request code 1.
            if (Preferences.getConfigInt(getApplicationContext(), "REMINDER") == 1 &&
                    (notificationChannel == null || !manager.areNotificationsEnabled() || notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {

                String msg = getString(R.string.reminderPermissionIssue);
                final Snackbar snackbar = Snackbar.make(mCalendarView, msg, Snackbar.LENGTH_INDEFINITE);
                snackbar.setDuration((int) TimeUnit.SECONDS.toMillis(10));
                snackbar.setActionTextColor(getResources().getColor(R.color.snack_alert_action_color));
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(getResources().getColor(R.color.snack_alert_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                sbView.setBackgroundColor(getResources().getColor(R.color.snack_alert_bg));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)sbView.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.setMargins( 0, 0, 0, 0);
                sbView.setLayoutParams(params);
                snackbar.setAction(R.string.fixNow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        Intent intent = new Intent(getApplicationContext(), Setting.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(0,0);
                    }
                });
                snackbar.show();
            }

        }
        // Written on every resume, so the daily block above runs again only when the date changes.
        Preferences.setConfigString(getApplicationContext(), "USER_LAST_OPEN_APP_DATE", currentDate);

        pfLog("onResume prepare for loadSplash");

        // The splash waterfall starts only when a config with at least one vendor exists.
        try {
            if (splashConfig != null){
                if (splashConfig.length() > 0) {
                    // The current time in minutes, the unit LAST_SPLASH is stored in.
                    Long tsLong = System.currentTimeMillis() / 1000 / 60;
                    Long lastShownTsLong = Preferences.getConfigLong(getApplicationContext(), "LAST_SPLASH");

                    // Both stamps are in minutes. With freq_cap 240, LAST_SPLASH 28,500,000 and
                    // now 28,500,241, the gap is 241 > 240, so the waterfall starts; at exactly
                    // 240 it is capped.
                    long diff = tsLong - lastShownTsLong;

                    boolean isShowSplash = false;

                    if ((diff > freq_cap)) {
                        isShowSplash = true;
                    }

                    pfLog("Last Splash Time: " + lastShownTsLong + " / currentTS: " + tsLong + " / diff: " + (tsLong - lastShownTsLong) + " / Freq Cap: " + freq_cap);

                    if (isShowSplash){
                        Log.d("PFDEBUG", "Inter Available - " + tsLong +"/"+ lastShownTsLong);
                        Bundle dlgParams = new Bundle();
                        dlgParams.putString("content_type", "ads");
                        dlgParams.putString("item_category", "interstitial");
                        dlgParams.putString("item_name", "interstitial_inventory");
                        mFirebaseAnalytics.logEvent("select_content", dlgParams);
                        // Starts at the first key of the splash config.
                        loadSplash(splashConfig, 0);
                    } else {
                        Log.d("PFDEBUG", "Inter FreqCapped - " + tsLong +"/"+ lastShownTsLong);
                        Bundle dlgParams = new Bundle();
                        dlgParams.putString("content_type", "ads");
                        dlgParams.putString("item_category", "interstitial");
                        dlgParams.putString("item_name", "interstitial_capped");
                        mFirebaseAnalytics.logEvent("select_content", dlgParams);
                    }
                } else {
                    pfLog("No network for splash." );
                }
            } else {
                pfLog("splashConfig = null" );
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }

        // Checked here too, which also covers a setting changed while the activity was only
        // paused, a case onRestart does not see.
        String highContrastTextPrev = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        // get current configuration
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        if (!highContrastText.toString().equals(highContrastTextPrev)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
            // restart the UI
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        int weekStart = Preferences.getConfigInt(getApplicationContext(), "WEEK_START");
        // With WEEK_START 1, the seven header views named Sunday to Saturday are relabelled Monday
        // to Sunday, so the first column starts on Monday.
        if (weekStart == 1) {
            TextView tvSun = findViewById(R.id.titleSun);
            tvSun.setText(R.string.Mon);
            ((TextView) findViewById(R.id.titleMon)).setText(R.string.Tue);
            ((TextView) findViewById(R.id.titleTue)).setText(R.string.Wed);
            ((TextView) findViewById(R.id.titleWed)).setText(R.string.Thu);
            ((TextView) findViewById(R.id.titleThu)).setText(R.string.Fri);
            ((TextView) findViewById(R.id.titleFri)).setText(R.string.Sat);
            ((TextView) findViewById(R.id.titleSat)).setText(R.string.Sun);
        } else {
            TextView tvSun = findViewById(R.id.titleSun);
            tvSun.setText(R.string.Sun);
            ((TextView) findViewById(R.id.titleMon)).setText(R.string.Mon);
            ((TextView) findViewById(R.id.titleTue)).setText(R.string.Tue);
            ((TextView) findViewById(R.id.titleWed)).setText(R.string.Wed);
            ((TextView) findViewById(R.id.titleThu)).setText(R.string.Thu);
            ((TextView) findViewById(R.id.titleFri)).setText(R.string.Fri);
            ((TextView) findViewById(R.id.titleSat)).setText(R.string.Sat);
        }

        // Re-inflated so the item titles follow the locale re-applied above.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);

        // Refreshed for the current locale.
        highContrastTooltips = getString(R.string.highContrastTextMode);

        // First run flag
        if (Preferences.getConfigInt(getApplicationContext(), "FIRST_RUN") == -1) {
            // Marks the first run as done after onCreate has had its chance to seed the welcome
            // note.
            Preferences.setConfigInt(getApplicationContext(), "FIRST_RUN", 1);
        }

        // Resumes the banner paused in onPause.
        if (vBannerAd != null) {
            vBannerAd.resume();
        }
    }

    /**
     * The month is saved 1-based so that onCreate's positive check can tell it from the 0 of a
     * missing key; March 2024 is saved as 3 and 2024.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Month month = mCalendarView.getMonth(6);
        int showingYear = month.getYear();
        int showingMonth = month.getMonth() + 1;
        outState.putInt(BUNDLE_KEY_CUR_MONTH, showingMonth);
        outState.putInt(BUNDLE_KEY_CUR_YEAR, showingYear);
    }

    /**
     * On each start, when an account is already signed in, builds a Drive client for that account
     * limited to the app-data scope and runs the daily backup check. With no signed-in account
     * nothing is set up and backups stay off.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The last signed-in account is read from the device without a sign-in flow.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));

            // The credential is bound to that account's Android Account.
            credential.setSelectedAccount(account.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("hkholidays")
                            .build();

            // Both backup methods use this helper built on the new Drive client.
            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

            // Checked on every start, so the daily backup runs the first time the screen starts on
            // a new day.
            processDailyBackup();
        }
    }

    /**
     * Saves the language, makes the locale the JVM default, and writes it into the app resources'
     * configuration. Later getString calls and date formats created without an explicit locale
     * then follow it.
     */
    public void setLocale(String lang, String country ) {
        Preferences.setConfigString(getApplicationContext(), "LANG", lang);

        Locale locale = new Locale(lang, country);
        // Locale.setDefault affects SimpleDateFormat instances created without a locale, such as
        // the yyyyMMdd formats in this class.
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        createConfigurationContext(configuration);
        configuration.locale = locale;

        // updateConfiguration pushes the locale into the resources, so getString picks the
        // matching strings.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Writes to logcat under the PFDEBUG tag only when debugMode is on.
     */
    private void pfLog(String msg) {
        if (debugMode) {
            Log.d("PFDEBUG", msg);
        }
    }
}
