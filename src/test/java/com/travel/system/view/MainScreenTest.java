/*
 * Tests MainActivity: switching its pager pages by their tab buttons, the upload menu, the
 * unread-message badge fed by the message service and by the My tab, and the calls each tab's page
 * makes through its AndroidJs object. Tests open the screen with Robolectric, after saving a
 * log-in, setting a last known location or starting the test server where needed. They then drive
 * buttons, JavaScript calls and EventBus events and read back the pager position, loaded URLs,
 * popup state and started screens. Server answers come on other threads, so those checks wait on
 * the main looper.
 */
package com.travel.system.view;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.travel.system.R;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.fragment.MyFragment;
import com.travel.system.fragment.NewsBagFragment;
import com.travel.system.fragment.RecordFragment;
import com.travel.system.fragment.YouFragment;
import com.travel.system.services.MessageService;
import com.travel.system.util.EventBusUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its message badge and its tabs. */
public class MainScreenTest extends AppTest {
    /**
     * Checks that the pager shows page index and that only the selected tab button has alpha 1
     * while every other tab button has alpha 0; the zero delta asks for exact values.
     */
    private void assertTab(MainActivity main, int index, Button selected) {
        assertEquals(index, main.fragmentViewPager.getCurrentItem());
        for (Button tab : main.tabButtonList) {
            assertEquals(tab == selected ? 1f : 0f, tab.getAlpha(), 0);
        }
    }

    @Test
    public void tabsSwitchByTheirButtonsAndUploadOpensTheMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTab(main, 0, main.areaBtn);
        main.recordBtn.performClick();
        assertTab(main, 1, main.recordBtn);
        main.youBtn.performClick();
        // The partner tab sits at index 3; none of these buttons selects index 2.
        assertTab(main, 3, main.youBtn);
        main.userBtn.performClick();
        assertTab(main, 4, main.userBtn);
        main.areaBtn.performClick();
        assertTab(main, 0, main.areaBtn);
        // Each row: the menu item to tap and the class name of the screen it should start, or null
        // when it should start none, as for cancel.
        Object[][] menu = {{R.id.ll_picture, PublishPictureActivity.class.getName()},
                {R.id.ll_video, PublishVideoActivity.class.getName()}, {R.id.ll_cancel, null}};
        for (Object[] item : menu) {
            // Tapping an item closes the menu, so it is reopened for every row.
            main.uploadBtn.performClick();
            assertTrue(main.popWindow.isShowing());
            main.popWindowView.findViewById((Integer) item[0]).performClick();
            assertFalse(main.popWindow.isShowing());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(item[1], started == null ? null : started.getComponent().getClassName());
        }
        // Back is taken by the screen itself: onKeyDown returns true.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A posted PublishSuccess moves the pager to the record page at index 1.
        EventBusUtil.sendEvent(new Event(EventCode.PublishSuccess));
        assertEquals(1, main.fragmentViewPager.getCurrentItem());
        // ShareNow opens the upload menu again.
        EventBusUtil.sendEvent(new Event(EventCode.ShareNow));
        assertTrue(main.popWindow.isShowing());
        // Not logged in: no message polling.
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void myTabAsksForUnreadMessagesAndShowMessageHidesTheBadge() throws Exception {
        // Started before the screen so its unread-message request has a server to answer it.
        site();
        saveLogin("u1", "13800000001", "travel123");
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.userBtn.performClick();
        // Both badges must be visible; the count arrives from another thread, hence the wait.
        waitFor(() -> main.badgeView.getVisibility() == View.VISIBLE && main.badgeView2.getVisibility() == View.VISIBLE);
        // The test server reports three unread messages for u1.
        assertEquals("3", main.badgeView.getText().toString());
        ((MyFragment.AndroidJs) js(main.fragmentList.get(4).getView())).ShowMessage();
        assertEquals(View.GONE, main.badgeView.getVisibility());
        assertEquals(View.GONE, main.badgeView2.getVisibility());
        nextStarted(MessageActivity.class);
    }

    @Test
    public void pollingAlarmStartsTheMessageServiceWhichShowsTheBadge() throws Exception {
        site();
        saveLogin("u1", "13800000001", "travel123");
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Polls every 30000 ms, that is every 30 seconds.
        assertEquals(30000, alarm.interval);
        // The alarm's PendingIntent holds the intent that would start the service.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MessageService.Action, service.getAction());
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
        // The alarm does not fire in the test, so the service is created and sent a start command
        // by hand, with flags 0 and start id 1.
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        waitFor(() -> main.badgeView.getVisibility() == View.VISIBLE);
        assertEquals("3", main.badgeView.getText().toString());
    }

    @Test
    public void newsTabLoadsAtTheFixAndOpensNewsAndArea() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.5);
        fix.setLongitude(106.5);
        // The news page's URL is built from this GPS last known location.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View news = main.fragmentList.get(0).getView();
        // The coordinates go in as lat and log: 29.5 and 106.5 become lat=29.5&log=106.5.
        assertEquals(SITE + "newsbag/index?lat=29.5&log=106.5", url(news));
        NewsBagFragment.AndroidJs js = js(news);
        js.ShowInfo("n1");
        // The id passed by the page arrives as the infoId extra.
        assertEquals("n1", nextStarted(NewsBagInfoActivity.class).getStringExtra("infoId"));
        js.ShowArea();
        nextStarted(AreaActivity.class);
    }

    @Test
    public void recordTabOpensItsLinksAndFollowsPublishAndComments() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View record = main.fragmentList.get(1).getView();
        // No location is set in this test, so the page is opened with lat 30.46 and log 106.60003.
        String index = SITE + "Knowledge/index?lat=30.46&log=106.60003";
        assertEquals(index, url(record));
        RecordFragment.AndroidJs js = js(record);
        js.ShowUserInfo("u2");
        assertEquals("u2", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        js.ShowCommentInfo("k1");
        assertEquals("k1", nextStarted(CommentInfoActivity.class).getStringExtra("id"));
        js.Search("古镇");
        assertEquals("古镇", nextStarted(SearchInfoActivity.class).getStringExtra("keyword"));
        ((WebView) record.findViewById(R.id.webview)).loadUrl("about:blank");
        EventBusUtil.sendEvent(new Event(EventCode.PublishSuccess));
        assertEquals(index, url(record));
        EventBusUtil.sendEvent(new Event<>(EventCode.RefreshRecord, "k1"));
        // The JavaScript call is queued on the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The event's data k1 is quoted into the knowledgeRefresh call.
        assertEquals("javascript:knowledgeRefresh('k1')", url(record));
    }

    @Test
    public void recordTabDownloadSavesThePictureUnderTravelImage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final RecordFragment.AndroidJs js = js(main.fragmentList.get(1).getView());
        // The record page's Download goes through the shared download checks.
        assertDownloads(id -> js.Download(id));
    }

    @Test
    public void partnerTabOpensThePostScreenAndItsLinksAndReloadsOnAPost() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.youBtn.performClick();
        View you = main.fragmentList.get(3).getView();
        String index = SITE + "Partner/index?lat=30.46&log=106.60003";
        // Runs the work queued by the tab switch before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, url(you));
        // The add button on the partner page opens the partner post screen.
        you.findViewById(R.id.txt_add).performClick();
        nextStarted(PublishYuebanActivity.class);
        YouFragment.AndroidJs js = js(you);
        js.ShowInfo("p1");
        assertEquals("p1", nextStarted(PartnerInfoActivity.class).getStringExtra("infoId"));
        js.ShowArea();
        nextStarted(AreaActivity.class);
        ((WebView) you.findViewById(R.id.webview)).loadUrl("about:blank");
        EventBusUtil.sendEvent(new Event(EventCode.PublishYueBanSuccess));
        assertEquals(index, url(you));
    }

    @Test
    public void myTabLoadsTheUserPageAndFollowsItsCallsAndEvents() throws Exception {
        site();
        saveLogin("u1", "13800000001", "travel123");
        // Kept paused after setup so the resume below runs with the My page already loaded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity main = controller.get();
        main.userBtn.performClick();
        View my = main.fragmentList.get(4).getView();
        assertEquals(SITE + "user/my", url(my));
        controller.resume();
        // Resuming calls the page's UpdateHeader, which replaces the last loaded URL.
        assertEquals("javascript:UpdateHeader()", url(my));
        MyFragment.AndroidJs js = js(my);
        js.Edit();
        nextStarted(EditActivity.class);
        js.Follow();
        // Follow and Fans pass the saved userId u1, not an id from the page.
        assertEquals("u1", nextStarted(FollowActivity.class).getStringExtra("userid"));
        js.Fans();
        assertEquals("u1", nextStarted(FansActivity.class).getStringExtra("userid"));
        js.ShowKnowledgeInfo("k1");
        Intent knowledge = nextStarted(KnowledgeInfoActivity.class);
        assertEquals("k1", knowledge.getStringExtra("id"));
        // Knowledge opened from the My page carries flag 1; the default 0 would show the extra
        // missing.
        assertEquals(1, knowledge.getIntExtra("flag", 0));
        js.ShowPartnerInfo("p1");
        assertEquals("p1", nextStarted(PartnerInfoActivity.class).getStringExtra("infoId"));
        js.Publish();
        // Publish from the page opens the same upload menu as the upload button.
        assertTrue(main.popWindow.isShowing());
        EventBusUtil.sendEvent(new Event(EventCode.RefreshMy));
        // RefreshMy reloads the page exactly once rather than loading a new URL.
        assertEquals(1, shadowOf((WebView) my.findViewById(R.id.webview)).getReloadInvocations());
        EventBusUtil.sendEvent(new Event<>(EventCode.DeleteInfo, "k1"));
        shadowOf(Looper.getMainLooper()).idle();
        // DeleteInfo quotes its data into a Delete call once the main looper runs it.
        assertEquals("javascript:Delete('k1')", url(my));
    }

    @Test
    public void tabPagesIgnoreEmptyOrNullIds() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each row: the pager index of the page and the AndroidJs method on it that takes an id.
        Object[][] calls = {{0, "ShowInfo"}, {1, "ShowUserInfo"}, {1, "ShowCommentInfo"}, {3, "ShowInfo"},
                {4, "ShowKnowledgeInfo"}, {4, "ShowPartnerInfo"}};
        for (Object[] call : calls) {
            if ((Integer) call[0] == 3) {
                main.userBtn.performClick();
            }
            assertIgnoresEmptyIds(js(main.fragmentList.get((Integer) call[0]).getView()), (String) call[1]);
        }
    }
}
