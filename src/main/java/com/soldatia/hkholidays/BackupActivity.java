/*
 * Lets a user back up data from Preferences to Google Drive under the app-data scope, restore or
 * delete those backups, and export notes as a CSV file to the Downloads folder. A Drive client
 * wrapped in DriveServiceHelper is built either after a fresh sign-in through onActivityResult or
 * from a cached account in onStart. After that, getLastModifyDate queries the backups, fills
 * currentFileList and repaints the account row and the restore list. Tapping a list row opens a
 * restore confirmation and a long press opens a delete confirmation, while the account row starts
 * sign-in, re-authorization or sign-out. The flags noAccessRight and refreshall gate the backup
 * button and choose the result code returned on leaving.
 */
package com.soldatia.hkholidays;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;
import com.soldatia.hkholidays.util.Constants;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BackupActivity extends AppCompatActivity {
    /**
     * Taken from the first file of each successful query; null when the query returns no files,
     * when that file has no modified time, or after sign-out or sign-in failure.
     */
    public DateTime lastBackupDatetime = null;
    /**
     * Becomes 1 only when a restore task succeeds; backToHome then reports RESULT_OK instead of
     * RESULT_CANCELED.
     */
    public int refreshall = 0;
    /**
     * 0 after a Drive query succeeds and 1 after one fails. While it is 1, the backup button does
     * nothing and tapping the account row revokes access and signs in again.
     */
    public int noAccessRight = 0;
    public float density = 1.0f;
    /**
     * Each entry holds three strings in a fixed order: file name at index 0, local modified time
     * as yyyy-MM-dd HH:mm:ss at index 1, and Drive file id at index 2. Null means no list is
     * loaded, and the adapter then reports zero rows.
     */
    public ArrayList<ArrayList<String>> currentFileList = null;
    public SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public ListView restoreListView;
    public ActionBar ab;

    private String userID;
    private String userEmail;

    /**
     * Null until sign-in or onStart finds an account. The restore and delete dialogs use it
     * without a null check, but they open only from list rows, and rows exist only after a query
     * through this helper succeeded.
     */
    private DriveServiceHelper mDriveServiceHelper;

    /**
     * Request code for google sign-in
     */
    public static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Built in onCreate with the app-data scope and an email request; it supplies the sign-in
     * intent and performs revoke and sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Matched in onRequestPermissionsResult to resume the export that isStoragePermissionGranted
     * interrupted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Stores the account, restores full alpha on the backup row, and builds the Drive client
     * before the first query, so the screen reflects that account's backups.
     */
    private void onSignInSuccess(TextView accountDesc, TextView backupNowTitle, GoogleSignInAccount googleAccount) {
        userID = googleAccount.getId();
        userEmail = googleAccount.getEmail();
        accountDesc.setText(userEmail);
        backupNowTitle.setAlpha(1.0f);

        // The credential carries only the app-data scope, and the chosen account makes every Drive
        // request run as that user.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(googleAccount.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("hkholidays")
                        .build();

        // The DriveServiceHelper must exist before handling any onClick actions.
        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
        // Fills the restore list right away instead of waiting for onStart.
        getLastModifyDate();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_signin_success");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The extra is the same on both paths; only the result code tells the caller whether a restore
     * happened. overridePendingTransition(0, 0) after finish suppresses the exit animation.
     */
    private void backToHome() {
        Intent intent = new Intent();
        intent.putExtra("refreshLayout", "refreshLayout");
        if (refreshall == 1) {
            this.setResult(RESULT_OK, intent);
        } else {
            this.setResult(RESULT_CANCELED, intent);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Resets the account state and the cached list, dims the backup row to 0.4 alpha and hides the
     * restore header. Notifying the adapter makes getCount return 0, so the list empties.
     */
    private void onSignInFailure(TextView accountDesc, TextView backupNowTitle, Exception e) {
        userID = null;
        userEmail = null;
        lastBackupDatetime = null;
        currentFileList = null;
        accountDesc.setText(R.string.notyetSetup);
        backupNowTitle.setAlpha(0.4f);
        findViewById(R.id.restore_header).setAlpha(0.0f);
        ((BaseAdapter) restoreListView.getAdapter()).notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_signin_fail");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Paints the action bar with a fixed ARGB int and shows the up arrow, which
     * onOptionsItemSelected maps to backToHome.
     */
    private void decoActionBar() {
        ab = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(-0x5CDAD7);
        ab.setBackgroundDrawable(colorDrawable);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * fileId is the Drive file id (entry index 2), not a display name.
     */
    private void deleteGoogleDrive(final String fileId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backupRemove);
        builder.setMessage(R.string.backupRemoveDesc);

        // Deletion starts only on confirm. The list is re-queried in onComplete, which runs on
        // failure as well as success, so the rows are rebuilt from Drive either way.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_delete_confirm");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                mDriveServiceHelper
                        .deleteBackup(fileId)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                getLastModifyDate();
                            }
                        });
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dialog's title, message and buttons exist only once show() has run, and getButton
        // returns null before that, so the sizing has to follow show().
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        TextView alertTitle = alertDialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (alertTitle != null) alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TextView msgView = alertDialog.findViewById(android.R.id.message);
        if (msgView != null) msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonP = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonN = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    /**
     * Re-queries the backups and redraws the screen. A successful query rebuilds currentFileList
     * and clears the alert. A failed one sets noAccessRight to 1 and, when an email is known,
     * shows the re-authorization message. With no helper the screen shows the not-set-up state.
     */
    private void getLastModifyDate() {
        // Redraws the list from the current data before the asynchronous query replaces it.
        BaseAdapter restoreListViewAdapter = (BaseAdapter) restoreListView.getAdapter();
        restoreListViewAdapter.notifyDataSetChanged();
        final TextView backup_account_desc = findViewById(R.id.backup_account_desc);
        final TextView backup_account_alert = findViewById(R.id.backup_account_alert);
        final TextView backup_now_title = findViewById(R.id.backup_now_title);
        final View restore_header = findViewById(R.id.restore_header);

        if (mDriveServiceHelper != null) {
            mDriveServiceHelper
                    .queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            View restoreHeaderView = findViewById(R.id.restore_header);
                            ArrayList<ArrayList<String>> newFileList = new ArrayList<ArrayList<String>>();
                            int i = 0;
                            // Files beyond the first BACKUP_MAX, in the order the query returns
                            // them, are deleted without waiting and left out of the list. For
                            // example, with a limit of 10 and 12 files, indices 10 and 11 are
                            // deleted and 10 entries are kept.
                            for (File file : fileList.getFiles()) {
                                ArrayList<String> fileEntry = new ArrayList<String>(2);
                                if (i >= Constants.BACKUP_MAX) {
                                    mDriveServiceHelper.deleteBackup(file.getId());
                                } else {
                                    // The order of the three adds fixes the indices that the row
                                    // click handlers and getView read.
                                    String fileModifiedTime = getUTCDate(file.getModifiedTime().toString());
                                    fileEntry.add(file.getName());
                                    fileEntry.add(fileModifiedTime);
                                    fileEntry.add(file.getId());
                                    newFileList.add(fileEntry);
                                }
                                i = i + 1;
                            }
                            currentFileList = newFileList;
                            // The newest backup is taken to be the first file the query returns.
                            if (fileList.getFiles().size() > 0) {
                                DateTime lastModifiedTime = fileList.getFiles().get(0).getModifiedTime();
                                if (lastModifiedTime != null) {
                                    lastBackupDatetime = lastModifiedTime;
                                } else {
                                    lastBackupDatetime = null;
                                }
                            } else {
                                lastBackupDatetime = null;
                                // No backups: the header is hidden through alpha, while its
                                // visibility is still set to VISIBLE below.
                                restoreHeaderView.setAlpha(0.0f);
                            }
                            ((BaseAdapter) restoreListView.getAdapter()).notifyDataSetChanged();
                                    // A successful query proves Drive access works, so the flag is
                                    // cleared and the backup row regains full alpha.
                                    noAccessRight = 0;
                                    if (userEmail != null) {
                                        backup_account_desc.setText(userEmail);
                                    } else {
                                        backup_account_desc.setText(R.string.notyetSetup);
                                    }
                                    backup_account_desc.setVisibility(View.VISIBLE);
                                    backup_account_alert.setText(null);
                                    backup_account_alert.setVisibility(View.GONE);
                                    backup_now_title.setAlpha(1.0f);
                                    restoreHeaderView.setVisibility(View.VISIBLE);
                                    Preferences.setConfigLong(BackupActivity.this,"USER_BACKUP_ALERT",0);
                                }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // A failed query is treated as missing Drive access. Only a signed-in
                            // user sees the reauthorization text, which also tells them that
                            // tapping the account row will revoke access and sign in again.
                            noAccessRight = 1;
                            if (userEmail != null) {
                                backup_account_desc.setText(userEmail);
                                backup_account_alert.setText(R.string.reauthorizationMessage);
                                backup_account_alert.setVisibility(View.VISIBLE);
                            } else {
                                backup_account_desc.setText(R.string.notyetSetup);
                                backup_account_alert.setText(null);
                                backup_account_alert.setVisibility(View.GONE);
                            }
                            backup_account_desc.setVisibility(View.VISIBLE);
                            backup_now_title.setAlpha(0.4f);
                            restore_header.setVisibility(View.GONE);
                        }
                    });
        } else {
            // No Drive client yet, so the screen falls back to the not-set-up state with backup
            // dimmed and restore hidden.
            backup_account_desc.setText(R.string.notyetSetup);
            backup_account_alert.setText(null);
            backup_account_alert.setVisibility(View.GONE);
            backup_now_title.setAlpha(0.4f);
            restore_header.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a UTC timestamp with milliseconds and a Z suffix. It parses the text in GMT and
     * formats it in the default zone as yyyy-MM-dd HH:mm:ss, so 23:30:00.000Z in a zone eight
     * hours ahead becomes 07:30:00 on the next day. Any parse error is printed, and the method
     * then returns an empty string.
     */
    public static String getUTCDate(String utcFormattedDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date utcDate = sdf.parse(utcFormattedDate);
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return localFormat.format(utcDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pulls the account out of the sign-in result intent and sends it on to onSignInSuccess, or
     * sends the exception to onSignInFailure.
     */
    private void handleSignInResult(Intent result) {
        TextView backup_account_desc = findViewById(R.id.backup_account_desc);
        TextView backup_now_title = findViewById(R.id.backup_now_title);

        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> onSignInSuccess(backup_account_desc, backup_now_title, googleAccount))
                .addOnFailureListener(e -> onSignInFailure(backup_account_desc, backup_now_title, e));
    }

    /**
     * Only the stored value "en" selects en-US; any other stored value selects zh-HK, which
     * setLocale then saves back as "zh".
     */
    private void initLocale() {
        if (Preferences.getConfigString(getApplicationContext(), "LANG").equals("en")) {
            setLocale("en", "US");
        } else {
            setLocale("zh", "HK");
        }
    }

    private void pfLog(String msg) {
        Log.d("PFDEBUG", msg);
    }

    // Signin operations proceed asynchronously in the background.
    // When they complete, onActivityResult() will be called with the result.
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        // Only the sign-in request code is handled. A non-OK result logs the failure event and
        // returns, leaving the account state and UI as they were, unlike onSignInFailure, which
        // resets them.
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    handleSignInResult(result);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_signin_fail");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    return;
                }
                break;
        }
    }

    // call to display an alert dialog to allow user confirm to restore from Google Drive
    private void readFromGoogleDrive(final String fileId, String filetitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title adds the entry's local modified time, and fileId selects which Drive file
        // restoreBackup reads.
        builder.setTitle(getString(R.string.restore) + " " + filetitle);
        builder.setMessage(R.string.confirmRestore);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(BackupActivity.this, R.string.restoring,
                        Toast.LENGTH_SHORT).show();
                // refreshall is set once the restore has succeeded, so leaving the screen then
                // reports RESULT_OK.
                Task<Void> restoreTask = mDriveServiceHelper.restoreBackup(BackupActivity.this, fileId);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_restore_confirm");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                restoreTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // onComplete runs on failure as well as success; the toast tells
                                // them apart.
                                if (task.isSuccessful()) refreshall = 1;
                                Toast.makeText(BackupActivity.this, task.isSuccessful() ? R.string.restoreCompleted : R.string.restoreError,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        // Same post-show text sizing as the delete dialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        TextView alertTitle = alertDialog.findViewById(androidx.appcompat.R.id.alertTitle);
        pfLog("alertTitle: " + alertTitle);
        if (alertTitle != null) alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TextView msgView = alertDialog.findViewById(android.R.id.message);
        if (msgView != null) msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonP = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonN = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    /**
     * Access is revoked first so the consent screen asks for the Drive scope again. Sign-in starts
     * once the revoke task has completed.
     */
    private void requestGoogleDrivePermission() {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(task -> signIn());
    }

    /**
     * Writes the CSV from Preferences.getAllNotesCSV to
     * Downloads/hkholidays/HKholidays_yyyyMMdd_HHmmss.csv on external storage, creating the folder
     * when needed. The timestamp in the name keeps exports from replacing each other unless two
     * run within the same second.
     */
    private boolean saveSharedPreferencesToFile() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String datetime = dateFormatter.format(calendar.getTime());
        String savedFileName = "HKholidays_" + datetime + ".csv";
        String targetPath = Environment.getExternalStorageDirectory().toString() + '/' + Environment.DIRECTORY_DOWNLOADS;
        java.io.File savedDirectory = new java.io.File(targetPath, "hkholidays");
        if (!savedDirectory.exists()) savedDirectory.mkdirs();
        java.io.File targetFile = new java.io.File(savedDirectory, savedFileName);

        try {
            StringBuilder data = Preferences.getAllNotesCSV(this);
            // try-with-resources closes the writer even when write throws, and the IOException
            // then reaches the export-failed toast.
            try (FileWriter out = new FileWriter(targetFile)) {
                out.write(data.toString());
            }

            Toast.makeText(this, R.string.exportedToDownloadFolder, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.exportFailed, Toast.LENGTH_LONG).show();
            return false;
        }

        return false;
    }

    /**
     * Returns true only if write permission is already held. Otherwise it asks for both storage
     * permissions and returns false, and the export resumes from onRequestPermissionsResult once
     * the user grants them.
     */
    public boolean isStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow share backToHome, so both report the same result code.
        backToHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BackupActivity.this.getLayoutInflater().inflate(R.layout.activity_backup, null));
        initLocale();
        Boolean highContrastText = Accessibility.highContrastText(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        decoActionBar();
        ab = getSupportActionBar();
        if (ab != null) ab.setTitle(R.string.backup);

        // Requests the app-data Drive scope together with the email, which becomes the account
        // text and the signed-in test used throughout.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        // The options built above request this scope, so the flag starts at 0, and the first query
        // result then decides its real value.
        noAccessRight = signInOptions.getScopes().contains(new Scope(DriveScopes.DRIVE_APPDATA)) ? 0 : 1;

        TextView backupHeaderDesc = findViewById(R.id.backup_header_desc);
        TextView restoreHeaderDesc = findViewById(R.id.restore_header_desc);
        // High-contrast mode forces both section descriptions to black.
        if (highContrastText) {
            backupHeaderDesc.setTextColor(getResources().getColor(android.R.color.black));
            restoreHeaderDesc.setTextColor(getResources().getColor(android.R.color.black));
        }

        View backupAccount = findViewById(R.id.backup_account);
        View backupNow = findViewById(R.id.backup_now);

        backupAccount.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account, a tap starts sign-in; with an account lacking access it revokes
                // and signs in again; with working access it does nothing.
                if (userEmail != null) {
                    if (noAccessRight == 1) requestGoogleDrivePermission();
                } else {
                    signIn();
                }
            }
        } );
        backupAccount.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when signed out leaves the long press unconsumed.
                if (userEmail != null) {
                    signOut();
                    return true;
                }
                return false;
            }
        } );
        backupNow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_backupnow");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                // Backup runs only for a signed-in user whose last query succeeded; the analytics
                // event is logged before that check, so every tap is counted.
                if (userEmail != null) {
                    if (noAccessRight != 1) saveToGoogleDrive();
                }
            }
        } );
        findViewById(R.id.backup_export).setOnClickListener(v -> {
            // Without permission, this tap only requests it and the export is left to the
            // permission callback.
            if (isStoragePermissionGranted()) saveSharedPreferencesToFile();
        });
        restoreListView = findViewById(R.id.restore_listview);
        restoreListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Caps the row count at BACKUP_MAX even if the list were longer.
                if (currentFileList == null) return 0;
                else return Math.min(currentFileList.size(), Constants.BACKUP_MAX);
            }

            @Override
            public Object getItem(int index) {
                return null;
            }

            @Override
            public long getItemId(int index) {
                // this function is required
                return 0;
            }

            @Override
            public View getView(int index, View view, ViewGroup group) {
                // Reuses the recycled cell when the list passes one, and inflates a new cell only
                // when it does not.
                View viewCell = (view == null ? LayoutInflater.from(group.getContext()).inflate(R.layout.restore_cell, null):view);

                TextView titleView = viewCell.findViewById(R.id.backup_title);
                TextView descView = viewCell.findViewById(R.id.backup_description);

                if (currentFileList != null) {
                    String fileModifiedTime = currentFileList.get(index).get(1);
                    // Splits the stored local time: characters 0 to 9 give the date line and 11 to
                    // 15 the HH:mm line, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd" and
                    // "HH:mm".
                    titleView.setText(fileModifiedTime.substring(0, 10));
                    descView.setText(fileModifiedTime.substring(11, 16));
                    descView.setVisibility(View.VISIBLE);
                    viewCell.setAlpha(1.0f);
                    // Drawing any row reveals the restore header that an empty query hid.
                    findViewById(R.id.restore_header).setAlpha(1.0f);
                } else {
                    findViewById(R.id.restore_header).setAlpha(0.0f);
                }
                return viewCell;
            }
        });
        restoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (currentFileList != null) {
                    // Restore is keyed by the Drive id at index 2; the time at index 1 is only
                    // shown in the dialog title.
                    readFromGoogleDrive(currentFileList.get(index).get(2), currentFileList.get(index).get(1));
                }
            }
        });

        restoreListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                if (currentFileList != null) {
                    deleteGoogleDrive(currentFileList.get(index).get(2));
                    // Returning true consumes the long press, so no tap, and no restore dialog,
                    // follows it.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, which is the first entry of PERMISSIONS_STORAGE. When it
        // is granted for the storage request, the pending export runs; denial or an empty result
        // is only logged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_EXTERNAL_STORAGE:
                    saveSharedPreferencesToFile();
                    break;
            }
        } else {
            pfLog("requestCode: " + requestCode);
            pfLog("permissions: " + Arrays.toString(permissions));
            pfLog("grantResults: " + Arrays.toString(grantResults));
        }
    }

    @Override
    public void onStart() {
        // Runs each time the screen becomes visible. With a cached account it rebuilds the Drive
        // client as onSignInSuccess does, without the analytics event, and refreshes the list.
        // With none, mDriveServiceHelper keeps whatever value it had.
        super.onStart();

        density = getResources().getDisplayMetrics().density;
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleAccount != null) {
            userID = googleAccount.getId();
            userEmail = googleAccount.getEmail();
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount(googleAccount.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("hkholidays")
                            .build();

            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            getLastModifyDate();
        }
    }

    /**
     * Uploads all notes to Google Drive, overwriting an existing backup file once ten
     * backups exist, otherwise creating a new one.
     */
    public void saveToGoogleDrive() {
        // The data is read before the query, so the upload holds what was stored at the moment of
        // the tap.
        final String userData = Preferences.getAllNotes(getApplicationContext());

        if (mDriveServiceHelper != null) {
            mDriveServiceHelper
                    .queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            Task<Void> saveTask;
                            // With BACKUP_MAX or more files, the file at index BACKUP_MAX - 1 is
                            // overwritten under its own id and name, so the file count does not
                            // grow.
                            if (fileList.getFiles().size() >= Constants.BACKUP_MAX) {
                                // reuse the tenth backup file
                                File file = fileList.getFiles().get(Constants.BACKUP_MAX - 1);
                                saveTask = mDriveServiceHelper.saveBackup(file.getId(), file.getName(), userData);
                            } else {
                                // Epoch milliseconds give each new backup a distinct name.
                                saveTask = mDriveServiceHelper.createBackup("hkholidays-"+System.currentTimeMillis(), userData);
                            }
                            // The toast and the list refresh wait for the upload and tell success
                            // from failure. If the query fails, nothing is shown.
                            saveTask.addOnCompleteListener(task -> {
                                Toast.makeText(BackupActivity.this, task.isSuccessful() ? R.string.backupCompleted : R.string.backupError,
                                        Toast.LENGTH_SHORT).show();
                                getLastModifyDate();
                            });
                        }
                    });
        }
    }

    /**
     * Saves the language, makes it the JVM default (which getUTCDate's local formatter also uses)
     * and pushes it into this activity's resources, so later string lookups use it.
     */
    public void setLocale(String lang, String country) {
        Preferences.setConfigString(getApplicationContext(), "LANG", lang);
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Code is executing on Android 4.2 and newer
            createConfigurationContext(conf);
        }
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public void signIn() {
        // The result comes back through onActivityResult under REQUEST_CODE_SIGN_IN.
        startActivityForResultChecked(this, mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Resets run in onComplete, so the screen returns to the not-set-up state even if the sign-out
     * task failed. Sizing the dialog text follows show() for the same reason as in the delete
     * dialog.
     */
    public void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmSignOut);
        builder.setMessage(R.string.confirmSignOutDesc);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                                userID = null;
                            userEmail = null;
                            lastBackupDatetime = null;
                                TextView backup_account_desc = findViewById(R.id.backup_account_desc);
                                TextView backup_now_title = findViewById(R.id.backup_now_title);
                                View restore_header = findViewById(R.id.restore_header);
                                currentFileList = null;
                                backup_account_desc.setText(R.string.notyetSetup);
                                backup_now_title.setAlpha(0.4f);
                                restore_header.setAlpha(0.0f);
                                BaseAdapter restoreListViewAdapter = (BaseAdapter)restoreListView.getAdapter();
                                restoreListViewAdapter.notifyDataSetChanged();

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "backup");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup_signout_confirm");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                    });
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        TextView alertTitle = alertDialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (alertTitle != null) alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        TextView msgView = alertDialog.findViewById(android.R.id.message);
        if (msgView != null) msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonP = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button buttonN = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    // Logs the call and starts the activity only when an intent is given.
    public static void startActivityForResultChecked(ComponentActivity activity, Intent intent, int requestCode) {
        // The message is logged before the null check, so every call is logged, including those
        // that start nothing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
