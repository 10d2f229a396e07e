/*
 * Robolectric tests for the backup screen: signing in with a Google account, backing notes up to
 * Drive's appDataFolder through StubServer, restoring, the ten-file cap, deleting, the daily
 * backup run by MainActivity, sign-out and CSV export. backupToDrive is one long sequence in which
 * each step depends on the notes, accounts and Drive files left by the step before, so the steps
 * cannot be reordered freely. The test also opens its own Drive client, drive(), to list, add and
 * delete files behind the activity's back and compare them with the restore list. confirm()
 * presses OK on the newest dialog and runs the main looper so the confirmed work starts.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.soldatia.hkholidays.ui.CalendarView;

import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The Robolectric application; notes written here through Preferences are the ones
     * MainActivity and BackupActivity read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Added to the shadow AccountManager and returned from the account picker; its name is what
     * the account row must show after sign-in, and drive() authorises with it.
     */
    private final Account account = new Account("me@example.com", "com.google");

    // Sign in, back up, restore, the ten-file cap, delete, daily backup, Drive failure, sign out.
    @Test
    public void backupToDrive() throws Exception {
        // Reset here so the file counts asserted below start from what reset leaves on the server.
        StubServer.start().reset();
        shadowOf(AccountManager.get(app)).addAccount(account);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Same yyyyMMdd key form as "20260101", so this is today's note key.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The note that must survive the backup and restore round trip and show on today's
        // calendar cell at the end.
        Preferences.setNotes(app, today, "backed up");
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_backup));
        // Robolectric records the start instead of launching it, so the intent is taken from the
        // shadow and BackupActivity is built by hand; the same intent returns the result later.
        Intent backupIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, backupIntent).setup().get();
        TextView accountDesc = backup.findViewById(R.id.backup_account_desc);
        ListView list = backup.findViewById(R.id.restore_listview);

        backup.findViewById(R.id.backup_account).performClick();
        // Answers the account picker as a chooser would, with RESULT_OK and the account name under
        // KEY_ACCOUNT_NAME.
        shadowOf(backup).receiveResult(shadowOf(backup).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        // Sign-in finishes asynchronously, so the test waits until the row shows the account name.
        TestApp.idleUntil(() -> account.name.equals(accountDesc.getText().toString()));
        assertEquals(account.name, accountDesc.getText().toString());
        // Built only after sign-in, with the same account and scope the screen uses.
        Drive drive = drive();

        backup.findViewById(R.id.backup_now).performClick();
        // One backup, so the restore list holds exactly one row.
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);
        Preferences.removeAllNotes(app);
        // Swaps the local notes for a different set so the restore can be seen to replace them:
        // afterwards only today's note remains, a count of 1, and the 20260101 note is gone.
        Preferences.setNotes(app, "20260101", "local only");
        list.performItemClick(null, 0, 0);
        confirm();
        TestApp.idleUntil(() -> "backed up".equals(Preferences.getNote(app, today)));
        assertEquals(1, Preferences.getNoteCount(app));
        // The backup is gone from Drive (deleted elsewhere): the restore fails and keeps the notes.
        drive.files().delete(files(drive).get(0).getId()).execute();
        list.performItemClick(null, 0, 0);
        confirm();
        // The restore of the deleted file is expected to end in the restoreError toast, while the
        // note check below shows nothing was overwritten.
        TestApp.idleUntil(() -> backup.getString(R.string.restoreError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backup.getString(R.string.restoreError), ShadowToast.getTextOfLatestToast());
        assertEquals("backed up", Preferences.getNote(app, today));
        backup.findViewById(R.id.backup_now).performClick();
        // A fresh backup leaves exactly one file, today's, for the daily backup check that
        // follows.
        TestApp.idleUntil(() -> files(drive).size() == 1);

        // Daily backup: today's file exists, so MainActivity.onStart adds none.
        main.pause().stop().restart().resume();
        // A fixed 1.5 s wait rather than a condition, because the expected outcome is that no file
        // is added.
        long end = System.currentTimeMillis() + 1500;
        TestApp.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, files(drive).size());

        // Ten more files in appDataFolder; with today's backup that makes 11.
        for (int i = 0; i < 10; i++) {
            drive.files().create(new File().setName("hkholidays-" + i).setMimeType("text/plain")
                    .setParents(Collections.singletonList("appDataFolder"))).execute();
        }
        backup.findViewById(R.id.backup_now).performClick();
        // The new backup would make 12 files, so these waits and asserts require the cap to bring
        // both the list and Drive back to 10.
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 10 && files(drive).size() == 10);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(10, files(drive).size());
        // files() sorts by modifiedTime descending, so this is the newest file; its absence after
        // deleting row 0 shows row 0 is that file.
        String first = files(drive).get(0).getId();
        // Calls the listener directly with a null view, as the delete handler needs only the
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        TestApp.idleUntil(() -> list.getAdapter().getCount() == 9);
        assertEquals(9, files(drive).size());
        assertFalse(files(drive).stream().anyMatch(f -> f.getId().equals(first)));

        // Daily backup: with no file yet, MainActivity.onStart backs up.
        StubServer.start().reset();
        // After the reset there is no backup for today, so restarting MainActivity is expected to
        // upload one.
        main.pause().stop().restart().resume();
        TestApp.idleUntil(() -> files(drive).size() == 1);
        assertEquals(1, files(drive).size());

        // With the account gone the next Drive call cannot be authorised, and the screen must show
        // reauthorizationMessage in the alert view.
        AccountManager.get(app).removeAccountExplicitly(account);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        TextView alert = backup.findViewById(R.id.backup_account_alert);
        TestApp.idleUntil(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(backup.getString(R.string.reauthorizationMessage), alert.getText().toString());
        // Put back before sign-out so that step runs with the account present.
        shadowOf(AccountManager.get(app)).addAccount(account);

        // A long press on the account row, once confirmed, signs out: the row reverts to
        // notyetSetup, no account stays signed in and the list empties.
        backup.findViewById(R.id.backup_account).performLongClick();
        confirm();
        TestApp.layout(backup);
        assertEquals(backup.getString(R.string.notyetSetup), accountDesc.getText().toString());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(0, list.getAdapter().getCount());

        backup.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        // Robolectric does not deliver results between activities, so BackupActivity's result is
        // passed to MainActivity by hand.
        shadowOf(main.get()).receiveResult(backupIntent, Activity.RESULT_OK, shadowOf(backup).getResultIntent());
        TestApp.layout(main.get());
        CalendarView calendarView = main.get().findViewById(R.id.main_lunar_view);
        View cell = TestApp.cell(TestApp.shownPage(calendarView), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // MainActivity must reload notes on that result for today's cell to show the restored
        // note.
        assertTrue(TestApp.texts(cell).contains("backed up"));
    }

    // The export row asks for storage permission, then writes one CSV row per note.
    @Test
    public void exportWritesCsv() throws IOException {
        // Quotes in the note test CSV escaping: each " must come out doubled inside a quoted
        // field.
        Preferences.setNotes(app, "20261231", "Party at \"Joe's\"");
        Preferences.setNotes(app, "20260101", "New Year lunch");
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        java.io.File dir = new java.io.File(Environment.getExternalStorageDirectory(), "Download/hkholidays");

        // Empty arrays, as an interrupted permission request delivers; nothing may be written
        // because of it.
        backup.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        backup.findViewById(R.id.backup_export).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(backup).getLastRequestedPermission().requestedPermissions[1]);
        assertFalse(dir.exists() && dir.list().length > 0);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, export writes at once without asking.
        backup.findViewById(R.id.backup_export).performClick();
        java.io.File[] csv = dir.listFiles();
        assertEquals(1, csv.length);
        // File name carries the export date and time as eight and six digits.
        assertTrue(csv[0].getName().matches("HKholidays_\\d{8}_\\d{6}\\.csv"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // Every note row ends with a "True" column and the imported_from_hkholidays text.
        String source = ",\"True\",\"" + app.getString(R.string.imported_from_hkholidays) + "\"";
        // Two note rows plus one more line.
        assertEquals(3, lines.size());
        // 20261231 gives start 12/31/2026 and end 01/01/2027: the end is the next day, across the
        // year boundary.
        assertTrue(lines.contains("\"Party at \"\"Joe's\"\"\",\"12/31/2026\",\"01/01/2027\"" + source));
        // 20260101 gives 01/01/2026 to 01/02/2026.
        assertTrue(lines.contains("\"New Year lunch\",\"01/01/2026\",\"01/02/2026\"" + source));
    }

    /**
     * A Drive client for the test's account with the DRIVE_APPDATA scope, used to inspect and
     * change the same appDataFolder files the backup screen works on.
     */
    private Drive drive() {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account);
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    /**
     * Lists appDataFolder newest first; an IOException becomes an AssertionError, so the lambdas
     * and asserts that call this need no exception handling and a failed listing fails the test.
     */
    private static List<File> files(Drive drive) {
        try {
            return drive.files().list().setSpaces("appDataFolder").setOrderBy("modifiedTime desc").execute().getFiles();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main looper before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
