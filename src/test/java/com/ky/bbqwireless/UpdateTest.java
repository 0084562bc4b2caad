/*
 * Tests of HomeAct's update check against a local UpdateServer that serves releases.json and is
 * installed as the HTTP proxy before each test. The first test goes through the whole path: the
 * storage permission request, the notice dialog, the download and its progress, the allow-install
 * setting and the install intent. The second test changes the served release between checks and
 * waits for the app's answers by counting "onSuccess" log lines through answered().
 */
package com.ky.bbqwireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ky.bbqwireless.stubs.Host;
import com.ky.bbqwireless.stubs.UpdateServer;
import com.ky.bbqwireless.ui.HomeAct;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdateTest extends AppTest {
    private UpdateServer server;

    @Before
    public void updateServer() throws Exception {
        server = new UpdateServer("releases.json");
        // The app's requests reach the local server because it is set as the HTTP proxy.
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        // After the server stops, the proxy properties point to local port 9 instead of the
        // stopped server's address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** Job 12: the newer release is offered, downloaded and handed to the installer after the allow-install setting. */
    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        HomeAct home = openHome(612);
        Host.runFor(3000);
        // The update check asks for WRITE_EXTERNAL_STORAGE first. The result is delivered by hand
        // because Robolectric does not call onRequestPermissionsResult by itself.
        Host.runUntil(5000, () -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(server.releases.get(0).update_log, ((TextView) notice.findViewById(R.id.update_text)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.cancel_download).getVisibility());
        // Install permission is denied before the download, so the app must route through the
        // allow-install prompt.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(false);
        notice.findViewById(R.id.download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.progress) != null);
        // The download is done once the progress dialog is no longer the latest dialog, and the
        // wait lasts at most 10 s.
        Host.runUntil(10_000, () -> ShadowDialog.getLatestDialog() != progress);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/BBQWireless.apk");
        try (InputStream served = UpdateServer.class.getResourceAsStream("/update-server/BBQWireless-2.apk")) {
            // The saved APK must match the served resource byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.allow_install), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(100);
        ShadowActivity.IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        while (setting.requestCode != 1001) setting = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:com.ky.bbqwireless", setting.intent.getAction() + " " + setting.intent.getData());
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returning RESULT_OK with install permission now granted must start the installer.
        shadowOf(home).receiveResult(setting.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Rule: no newer version or an error code shows nothing; a forced update cannot be cancelled. */
    @Test
    public void onlyANewerReleaseIsOfferedAndAForcedOneCannotBeCancelled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateServer.Release release = server.releases.get(0);
        // Version 1 is not newer, so the first answer must show no dialog. The null check below
        // covers this answer too.
        release.version = 1;
        HomeAct home = openHome(612);
        Host.runFor(3000);
        answered(1);
        server.releases.clear();
        // With the release list empty, the second answer must also show nothing.
        home.checkVersionUpdate();
        answered(2);
        assertNull(ShadowDialog.getLatestDialog());
        release.version = 2;
        // Version 2 with is_update set to 1 must be offered with the cancel button hidden.
        release.is_update = 1;
        server.releases.add(release);
        home.checkVersionUpdate();
        answered(3);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cancel_download).getVisibility());
    }

    /** Waits until the app has had this many answers from the server. */
    private static void answered(int count) throws Exception {
        // The count includes all earlier answers, so callers pass a running total: 1, then 2, then
        // 3.
        Host.runUntil(5000, () -> ShadowLog.getLogsForTag("HomeAct").stream().filter(l -> l.msg.startsWith("onSuccess")).count() >= count);
        // The extra 100 ms lets the UI handle the answer before the caller checks dialogs.
        Host.runFor(100);
    }
}
