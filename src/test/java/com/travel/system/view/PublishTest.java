/*
 * Tests the three publish screens end to end against the test server: the picture share, the video
 * share and the trip-partner post with its date and place screens. Each test saves a log-in, opens
 * a screen, fills its text, answers the media picker through pick, and taps publish through
 * publish, which waits for the screen to close and returns the last post the server kept. The
 * post's kdata fields and file bytes are then checked. The last test walks all three screens
 * through missing text, missing media, a tap too soon after the last, and a server that refuses or
 * answers with an error page.
 */
package com.travel.system.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.travel.system.R;
import com.travel.system.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import travelsite.TravelSite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a picture share, a video share and a trip-partner post. */
public class PublishTest extends AppTest {
    /** A file to pick, with the given bytes. */
    private File file(String name, byte[] bytes) throws Exception {
        // Written to the app's cache directory so the picker can be answered with a file: URI to
        // it.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Taps the grid's add cell and answers the picker with the files; returns the picker's intent. */
    private Intent pick(Activity publish, File... files) {
        RecyclerView grid = publish.findViewById(R.id.recycler);
        // Idling first lets the grid lay out its cells, so its last child exists to be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // The last cell of the grid is the add cell that opens the picker.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The first file starts the clip and each further file is added as its own item, as a
        // multi-select picker would answer.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid may keep its add cell after the pick: two pictures plus the add cell give 3
        // items, 3 > 2, so 2 are counted; one item for one video is not above 1 and is counted as
        // is.
        assertEquals(files.length, grid.getAdapter().getItemCount() - (grid.getAdapter().getItemCount() > files.length ? 1 : 0));
        return picker;
    }

    /** Taps publish and waits for the screen to close; returns the post that the server kept. */
    private TravelSite.Post publish(final Activity publish) throws Exception {
        publish.findViewById(R.id.ll_publish).performClick();
        // The progress view shows as soon as publish is tapped, before the server answers.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.hive_progress).getVisibility());
        waitFor(() -> publish.isFinishing());
        List<TravelSite.Post> posts = site().posts();
        return posts.get(posts.size() - 1);
    }

    private void assertFiles(TravelSite.Post post, File... files) throws Exception {
        assertEquals(files.length, post.fileIds.size());
        for (int i = 0; i < files.length; i++) {
            // Files are compared in order, so fileIds must follow the order the files were picked.
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), site().file(post.fileIds.get(i)));
        }
    }

    @Test
    public void pictureShareIsPostedWithItsTextPicturesAndArea() throws Exception {
        site();
        saveLogin("u1", "13800000001", "travel123");
        final PublishPictureActivity publish = start(PublishPictureActivity.class);
        // The screen loads its area list from the server; the test server gives three.
        waitFor(() -> publish.areas.size() == 3);
        // The spaces at both ends are trimmed before posting, so Memo becomes "山城 夜景".
        publish.edt_content.setText(" 山城 夜景 ");
        File[] pictures = {file("a.png", png(0x111111)), file("b.png", png(0x222222))};
        Intent picker = pick(publish, pictures);
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        publish.findViewById(R.id.rl_area).performClick();
        RecyclerView areas = publish.popWindowView.findViewById(R.id.recyclerView);
        // The popup's list is measured and laid out by hand so it creates child views to tap.
        areas.measure(0, 0);
        areas.layout(0, 0, 400, 400);
        // Choosing the second area shows its name on the screen and closes the popup.
        areas.getChildAt(1).performClick();
        assertEquals("磁器口", publish.txt_location.getText().toString());
        assertFalse(publish.popWindow.isShowing());

        TravelSite.Post post = publish(publish);
        // A successful share posts one event, code 2 with no data.
        assertEquals(Collections.singletonList("2:null"), posted());
        assertEquals("/api/share/add", post.path);
        JsonObject kdata = post.kdata;
        assertEquals("山城 夜景", kdata.get("Memo").getAsString());
        assertEquals("u1", kdata.get("UserId").getAsString());
        assertEquals("13800000001", kdata.get("UserName").getAsString());
        assertFalse(kdata.get("IsVideo").getAsBoolean());
        assertEquals(2, kdata.get("ImageCount").getAsInt());
        // SortFile lists the picked file names in pick order.
        assertEquals("[\"a.png\",\"b.png\"]", kdata.get("SortFile").toString());
        assertEquals("磁器口", kdata.get("SceneryName").getAsString());
        // No location is set, so the share carries 30.46 and 106.60003.
        assertEquals(30.46, kdata.get("Latitude").getAsDouble(), 0);
        assertEquals(106.60003, kdata.get("Longitude").getAsDouble(), 0);
        assertFiles(post, pictures);
    }

    @Test
    public void videoShareIsPostedWithItsLength() throws Exception {
        site();
        saveLogin("u2", "13800000002", "go2024");
        PublishVideoActivity publish = start(PublishVideoActivity.class);
        publish.edt_content.setText("漂流");
        File video = file("trip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The retriever reports 8400 ms for this path; the post's Time is 8, whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8400");
        Intent picker = pick(publish, video);
        assertEquals("video/*", picker.getType());
        // The video picker takes a single file; the default true would show the extra missing.
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

        TravelSite.Post post = publish(publish);
        assertEquals(Collections.singletonList("2:null"), posted());
        assertEquals("/api/share/add", post.path);
        assertTrue(post.kdata.get("IsVideo").getAsBoolean());
        assertEquals(8, post.kdata.get("Time").getAsInt());
        assertEquals("u2", post.kdata.get("UserId").getAsString());
        // No area is chosen, so SceneryName is posted empty rather than left out.
        assertEquals("", post.kdata.get("SceneryName").getAsString());
        assertEquals("[\"trip.mp4\"]", post.kdata.get("SortFile").toString());
        assertFiles(post, video);
    }

    @Test
    public void partnerPostIsPostedWithItsDatesAndPlace() throws Exception {
        site();
        saveLogin("u1", "13800000001", "travel123");
        // The controller is kept so the screen can be paused and resumed after the date and place
        // screens close.
        ActivityController<PublishYuebanActivity> controller = Robolectric.buildActivity(PublishYuebanActivity.class).setup();
        PublishYuebanActivity publish = controller.get();
        publish.edt_miaoshu.setText("周末去武隆");
        File picture = file("c.png", png(0x333333));
        pick(publish, picture);

        publish.findViewById(R.id.rl_date).performClick();
        // DateActivity is opened with the very intent the publish screen started.
        DateActivity date = start(DateActivity.class, nextStarted(DateActivity.class));
        // Months count from 0, so 2027, 0, 2 becomes 2027-01-02.
        date.dateIn.updateDate(2027, 0, 2);
        date.dateOut.updateDate(2027, 0, 5);
        date.findViewById(R.id.btn_confirm).performClick();
        assertTrue(date.isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.4);
        fix.setLongitude(107.8);
        // Set before the map screen opens so it has a location to start from.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        publish.findViewById(R.id.rl_add_location).performClick();
        MapActivity map = start(MapActivity.class, nextStarted(MapActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        map.edt_address.setText("武隆天坑");
        map.findViewById(R.id.btn_confirm).performClick();
        assertTrue(map.isFinishing());

        // The chosen dates and place show on the publish screen only after it is paused and
        // resumed.
        controller.pause().resume();
        assertEquals("2027-01-02   至   2027-01-05", publish.txt_date.getText().toString());
        assertEquals("武隆天坑", publish.txt_select_address.getText().toString());
        TravelSite.Post post = publish(publish);
        assertEquals(Collections.singletonList("7:null"), posted());
        assertEquals("/api/share/AddPartner", post.path);
        JsonObject kdata = post.kdata;
        assertEquals("周末去武隆", kdata.get("Memo").getAsString());
        assertEquals("2027-01-02", kdata.get("StartTime").getAsString());
        assertEquals("2027-01-05", kdata.get("EndTime").getAsString());
        assertEquals("武隆天坑", kdata.get("Region").getAsString());
        assertEquals(29.4, kdata.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(107.8, kdata.get("Longitude").getAsDouble(), 1e-9);
        // LatLongSum is the two added: 29.4 + 107.8 = 137.2; the small delta absorbs
        // floating-point error.
        assertEquals(137.2, kdata.get("LatLongSum").getAsDouble(), 1e-9);
        assertEquals("[\"c.png\"]", kdata.get("SortFile").toString());
        assertFiles(post, picture);
    }

    @Test
    public void undecidedDatesAreClearedAndShownAsSuch() {
        // A date saved beforehand, so the checks below show it is cleared.
        SharedPreferencesUtils.setParam(app, "dateIn", "2027-01-02");
        PublishYuebanActivity publish = start(PublishYuebanActivity.class);
        // The date screen is opened on its own, beside the open publish screen.
        DateActivity date = start(DateActivity.class);
        date.findViewById(R.id.btn_undecided).performClick();
        assertTrue(date.isFinishing());
        assertEquals("", SharedPreferencesUtils.getParam(app, "dateIn", "x"));
        assertEquals("", SharedPreferencesUtils.getParam(app, "dateOut", "x"));
        // Clearing posts one event, code 10 with no data, and the open publish screen shows the
        // dates as undecided without being resumed.
        assertEquals(Collections.singletonList("10:null"), posted());
        assertEquals("--待定--", publish.txt_date.getText().toString());
    }

    @Test
    public void placeWithoutAFixKeepsTheTypedAddressAtZero() {
        // No last known location is set before the map screen opens.
        MapActivity map = start(MapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        map.edt_address.setText("仙女山");
        map.findViewById(R.id.btn_confirm).performClick();
        assertEquals("仙女山", SharedPreferencesUtils.getParam(app, "baiduAddress", ""));
        // Coordinates are saved as strings, so zero reads back as "0.0".
        assertEquals("0.0", SharedPreferencesUtils.getParam(app, "baiduLatitude", ""));
        assertEquals("0.0", SharedPreferencesUtils.getParam(app, "baidulongitude", ""));
    }

    @Test
    public void publishChecksTextAndMediaIgnoresASecondTapAndFreesTheButtonWhenRefused() throws Exception {
        site();
        // A user that the server does not know: the post is refused.
        saveLogin("nobody", "13800000009", "x");
        // Each row: the screen, its text field, the toast for missing text and the toast for
        // missing media.
        Object[][] screens = {
                {PublishPictureActivity.class, R.id.edt_content, "输入分享内容", "选择分享图片"},
                {PublishVideoActivity.class, R.id.edt_content, "输入分享内容", "选择分享视频"},
                {PublishYuebanActivity.class, R.id.edt_miaoshu, "请尽量描述清你的行程,方便其他小伙伴和你联系", "选择分享图片"}};
        // The screens go through each step together, as a tap counts again only 2.5 s after the last.
        Activity[] publish = new Activity[screens.length];
        for (int i = 0; i < screens.length; i++) {
            publish[i] = start((Class<? extends Activity>) screens[i][0]);
            publish[i].findViewById(R.id.ll_publish).performClick();
            // With empty text the first tap toasts the text prompt.
            assertEquals(screens[i][2], ShadowToast.getTextOfLatestToast());
            ((TextView) publish[i].findViewById((Integer) screens[i][1])).setText("text");
            int toasts = ShadowToast.shownToastCount();
            publish[i].findViewById(R.id.ll_publish).performClick();
            // The second tap comes within 2.5 s of the first, so it shows no toast at all.
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
        // Waits past the 2.5 s window before the next round of taps.
        Thread.sleep(2600);
        for (int i = 0; i < screens.length; i++) {
            publish[i].findViewById(R.id.ll_publish).performClick();
            assertEquals(screens[i][3], ShadowToast.getTextOfLatestToast());
            // Adds one picture, so the next tap can reach the server.
            pick(publish[i], file("d.png", png(0x444444)));
        }
        // Refused, then answered with the server's error page.
        for (String errorPage : new String[]{null, "<html><body>Server Error</body></html>"}) {
            Thread.sleep(2600);
            // null makes the server refuse the post; the second round answers with an HTML error
            // page instead of data.
            site().failWith(errorPage);
            try {
                for (final Activity screen : publish) {
                    final View button = screen.findViewById(R.id.ll_publish);
                    button.performClick();
                    // The button stays disabled while the request is out, so a second post can't
                    // start.
                    assertFalse(button.isClickable());
                    waitFor(() -> screen.findViewById(R.id.hive_progress).getVisibility() == View.GONE);
                    // Both kinds of refusal end in the same busy-service toast, with the progress
                    // hidden and the button enabled again.
                    assertEquals("服务繁忙,请稍后再试", ShadowToast.getTextOfLatestToast());
                    assertTrue(button.isClickable());
                    assertFalse(screen.isFinishing());
                }
            } finally {
                // Restored even when a check throws, so later requests are answered normally.
                site().failWith(null);
            }
        }
        // No screen posted an event, as every post was refused.
        assertEquals(Arrays.asList(), posted());
    }
}
