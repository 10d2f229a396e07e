/*
 * Runs note backup operations against the Drive app data folder on one background thread and
 * returns each as a Play services Task. Creating a backup first makes an empty text file and then
 * uploads the content to it by id. Listing returns matching backups newest first. Restoring
 * downloads a file, clears the stored notes and writes back each decrypted entry. Because the
 * executor has a single thread, calls run one at a time in the order they were submitted.
 */
package com.soldatia.hkholidays;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
  private final Executor mExecutor = Executors.newSingleThreadExecutor();
  private final Drive mDriveService;

  public DriveServiceHelper(Drive driveService) {
    mDriveService = driveService;
  }

  private Void createBackupFile(String name, String content) throws Exception {
    File metadata =
        new File()
            .setParents(Collections.singletonList("appDataFolder"))
            .setMimeType("text/plain")
            .setName(name);
    // Only the metadata is sent here; a null response throws, so no upload is attempted.
    File googleFile = mDriveService.files().create(metadata)
        .execute();
    if (googleFile == null) {
      throw new IOException("Null result when requesting file creation.");
    }
    String fileId = googleFile.getId();
    // The content upload goes through the same update that saveBackup uses, addressed by the new
    // file's id.
    updateBackupFile(name, content, fileId);
    return null;
  }

  private Void deleteBackupFile(String fileId) throws Exception {
    mDriveService.files().delete(fileId).execute();

    return null;
  }

  private FileList listBackupFiles() throws Exception {
    // Matches text files whose name contains hkholidays, newest modification first, and returns
    // only the id, name and modifiedTime of each.
    String q = "mimeType='text/plain' and name contains 'hkholidays'";
    String spaces = "appDataFolder";
    String orderBy = "modifiedTime desc";
    FileList result = mDriveService.files().list().setQ(q).setSpaces(spaces).setOrderBy(orderBy).setFields("files(id,name,modifiedTime)").execute();

    return result;
  }

  private Void restoreNotesFromFile(Activity activity, String fileId) throws Exception {
    // The notes are removed once the download has started, so a failed request keeps them. The
    // stream and reader are closed however the restore ends.
    try (InputStream is =
          mDriveService.files().get(fileId).executeMediaAsInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
      Preferences.removeAllNotes(activity);

      String readLine;
      while (true) {
        readLine = reader.readLine();
        if (readLine == null) {
          break;
        }
        if (TextUtils.isEmpty(readLine)) {
          continue;
        }
        String[] parts = new String[2];

        // Each line is "key:encryptedNote"
        parts[0] = readLine.substring(0, readLine.indexOf(":"));
        parts[1] = readLine.substring(readLine.indexOf(":") + 1, readLine.length());
        // Lines with an empty key or value are skipped; the key passes through
        // Preferences.checkKey and the value is decrypted with EncryptionUtil before it is stored.
        if (!TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
          Preferences.setNotes(activity, Preferences.checkKey(parts[0]), EncryptionUtil.decrypt(parts[1]));
        }
      }
    } catch (IOException e) {
      // Both handlers log the message and rethrow, so the returned Task fails with the original
      // exception.
      Log.d("PFDEBUG", "error: " + e.getMessage());
      throw e;
    } catch (Exception e) {
      Log.d("PFDEBUG", "error: " + e.getMessage());
      throw e;
    }

    return null;
  }

  /**
   * Updates the file identified by {@code fileId} to update the content with the given parameter.
   */
  private Void updateBackupFile(String name, String content, String fileId) throws Exception {
// Create a File containing any metadata changes.
    File metadata = new File().setName(name);

// Convert content to an AbstractInputStreamContent instance.
    ByteArrayContent contentStream =
        ByteArrayContent.fromString("text/plain", content);

// Update the metadata and contents.
    mDriveService.files().update(fileId, metadata, contentStream).execute();
    return null;
  }

  public Task<Void> createBackup(String name, String content) {
    // Each public method wraps its blocking helper in Tasks.call on the shared executor; results
    // and exceptions arrive through the returned Task.
    return Tasks.call(mExecutor, () ->
    {
      return createBackupFile(name, content);
    });
  }

  public Task<Void> deleteBackup(String id) {
    return Tasks.call(mExecutor, () ->
    {
      return deleteBackupFile(id);
    });
  }

  public Task<FileList> queryFiles() {
    return Tasks.call(mExecutor, () ->
    {
      return listBackupFiles();
    });
  }

  public Task<Void> restoreBackup(Activity activity, String fileId) {
    return Tasks.call(mExecutor, () ->
    {
      return restoreNotesFromFile(activity, fileId);
    });
  }

  /**
   * Arguments come in fileId, name, content order, unlike updateBackupFile, which takes the id
   * last.
   */
  public Task<Void> saveBackup(String fileId, String name, String content) {
    return Tasks.call(mExecutor, () ->
    {
      return updateBackupFile(name, content, fileId);
    });
  }
}
