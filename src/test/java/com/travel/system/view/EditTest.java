/*
 * Tests EditActivity: its page's file chooser with and without storage permission, the page's
 * LoginOut, UpdateInfo and ShowP calls, and the WebViewClient that answers page requests from
 * local copies. Each test opens the screen and reaches the page's clients or AndroidJs object
 * through Robolectric shadows. It then checks toasts, started screens, alarms, saved log-in keys
 * and posted events, and uses waitFor where answers come from other threads.
 */
package com.travel.system.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.travel.system.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor and log-out, and the pages' local resources. */
public class EditTest extends AppTest {
    /**
     * Every answer the screen gives to a file chooser call, in order; JUnit makes a new instance
     * for each test, so the list starts empty each time.
     */
    final List<Uri[]> answers = new ArrayList<>();

    /** Calls the page's file chooser and returns the screen's answer to it. */
    private void chooseFile(EditActivity edit) {
        // Drives the chooser as the page would, with no chooser parameters; each answer is
        // appended to answers, so its size counts how often the screen replied.
        shadowOf(edit.mWebview).getWebChromeClient().onShowFileChooser(edit.mWebview, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);
    }

    @Test
    public void fileChooserWithoutStoragePermissionToastsAnswersNullAndAsks() {
        // Storage permission is not granted here, which sends the chooser down its refusal branch.
        EditActivity edit = start(EditActivity.class);
        assertEquals(SITE + "user/edit", url(edit.contextView));
        chooseFile(edit);
        assertEquals("请去\"设置\"中开启本应用的图片媒体访问权限", ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.size());
        // The pending call is still answered, with null, so the page is not left waiting on a
        // choice.
        assertNull(answers.get(0));
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        assertEquals(EditActivity.P_CODE_PERMISSIONS, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() throws Exception {
        // Granted before the screen opens, so the chooser goes straight to the system picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditActivity edit = start(EditActivity.class);
        chooseFile(edit);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(app.getCacheDir(), "head.png");
        Files.write(picture.toPath(), png(0x00ff00));
        // A file: URI whose file exists on disk; the page gets back the same URI.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, answers.get(0));
        // Handing over a picture also posts one event, code 5 with no data.
        assertEquals(Collections.singletonList("5:null"), posted());
        // A picked file whose path can't be found: the page gets null.
        chooseFile(edit);
        picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/head.png")));
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void loginOutStopsPollingClearsTheLoginAndClosesEveryScreen() {
        saveLogin("u1", "13800000001", "travel123");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // With a saved log-in the main screen schedules one alarm, the message polling that
        // LoginOut must cancel.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        EditActivity edit = start(EditActivity.class);
        ((EditActivity.AndroidJs) js(edit.contextView)).LoginOut();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        for (String key : Arrays.asList("userId", "userName", "password")) {
            // The default "x" tells a value cleared to the empty string apart from a missing key.
            assertEquals("", SharedPreferencesUtils.getParam(app, key, "x"));
        }
        assertTrue(main.isFinishing());
        assertTrue(edit.isFinishing());
        nextStarted(LoginActivity.class);
    }

    @Test
    public void updateInfoClosesOrLogsOut() {
        saveLogin("u1", "13800000001", "travel123");
        EditActivity edit = start(EditActivity.class);
        EditActivity.AndroidJs js = js(edit.contextView);
        js.ShowP();
        nextStarted(PolicyActivity.class);
        // Code 1 only closes the editor and keeps the log-in.
        js.UpdateInfo(1);
        assertTrue(edit.isFinishing());
        assertEquals("u1", SharedPreferencesUtils.getParam(app, "userId", ""));
        ((EditActivity.AndroidJs) js(start(EditActivity.class).contextView)).UpdateInfo(2);
        assertEquals("", SharedPreferencesUtils.getParam(app, "userId", "x"));
        nextStarted(LoginActivity.class);
    }

    @Test
    public void pagePicturesComeFromTheDiskCacheOnceDownloaded() throws Exception {
        EditActivity edit = start(EditActivity.class);
        final WebViewClient client = shadowOf(edit.mWebview).getWebViewClient();
        // Mapped, but without its copy in the assets: the page loads its own.
        assertNull(client.shouldInterceptRequest(edit.mWebview, SITE + "css/api.css"));
        final String picture = SITE + "ShowPicture/kinfo?id=" + keptPicture(png(0x0000ff));
        // The first request for a picture not yet on disk gets no local answer and is left to the
        // page.
        assertNull(client.shouldInterceptRequest(edit.mWebview, picture));
        final WebResourceResponse[] cached = new WebResourceResponse[1];
        // Polls until a later request for the same URL is served from the disk cache; the one-cell
        // array lets the lambda hand back what it found.
        waitFor(() -> (cached[0] = client.shouldInterceptRequest(edit.mWebview, picture)) != null);
        // The cached answer is typed as JPEG even though the kept picture is a PNG.
        assertEquals("image/jpeg", cached[0].getMimeType());
        assertNotNull(cached[0].getData());
    }
}
