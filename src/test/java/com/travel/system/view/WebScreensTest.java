/*
 * Drives each WebView screen under Robolectric by calling its AndroidJs bridge methods directly,
 * as the page's script would. For each call it checks the URL the screen loads, the next activity
 * it starts with its extras, the saved preferences, the events it sends and whether the screen
 * finishes. Screens are started and inspected through the shared helpers start, js, url,
 * nextStarted and posted. Each test reads the started intents and sent events in the order its
 * calls produced them.
 */
package com.travel.system.view;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.SharedPreferencesUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WebView screens: the page each loads and what its calls to AndroidJs do. */
public class WebScreensTest extends AppTest {
    /**
     * Back is consumed (onKeyDown returns true), yet neither Back nor another key finishes the
     * welcome screen. Only a LoginSuccess event closes it, so it stays under Login and Register
     * until a log-in succeeds.
     */
    @Test
    public void welcomeOpensLoginAndRegisterAndClosesOnLogin() {
        IndexActivity index = start(IndexActivity.class);
        assertEquals(SITE + "user/index", url(index.contextView));
        IndexActivity.AndroidJs js = js(index.contextView);
        js.Login();
        nextStarted(LoginActivity.class);
        js.Register();
        nextStarted(RegisterActivity.class);
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        index.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(index.isFinishing());
        EventBusUtil.sendEvent(new Event(EventCode.LoginSuccess));
        assertTrue(index.isFinishing());
    }

    @Test
    public void loginSavesTheUserAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(SITE + "user/login", url(login.contextView));
        LoginActivity.AndroidJs js = js(login.contextView);
        js.ForgetPwd();
        nextStarted(ForgetPwdActivity.class);
        js.ShowP();
        nextStarted(PolicyActivity.class);
        // One call stores all three log-in values, sends a single event with no data, opens
        // MainActivity and finishes the log-in screen.
        js.LoginSuccess("u1", "13800000001", "travel123");
        assertEquals("u1", SharedPreferencesUtils.getParam(app, "userId", ""));
        assertEquals("13800000001", SharedPreferencesUtils.getParam(app, "userName", ""));
        assertEquals("travel123", SharedPreferencesUtils.getParam(app, "password", ""));
        // posted() lists each sent event as a code and its data; null here means the event carried
        // nothing.
        assertEquals(Collections.singletonList("1:null"), posted());
        nextStarted(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    /**
     * RegisterSuccess only needs to finish the screen; no preferences or events are checked.
     */
    @Test
    public void registerShowsThePolicyAndClosesWhenDone() {
        RegisterActivity register = start(RegisterActivity.class);
        assertEquals(SITE + "user/reg", url(register.contextView));
        RegisterActivity.AndroidJs js = js(register.contextView);
        js.ShowP();
        nextStarted(PolicyActivity.class);
        js.RegisterSuccess();
        assertTrue(register.isFinishing());
    }

    @Test
    public void resetPasswordClearsTheSavedLogin() {
        saveLogin("u1", "13800000001", "travel123");
        ForgetPwdActivity reset = start(ForgetPwdActivity.class);
        assertEquals(SITE + "user/reset", url(reset.contextView));
        ((ForgetPwdActivity.AndroidJs) js(reset.contextView)).ForgetSuccess();
        // The default "x" makes the check strict: a removed key would come back as "x". So
        // ForgetSuccess must overwrite each key with an empty string, not delete it.
        for (String key : Arrays.asList("userId", "userName", "password")) {
            assertEquals("", SharedPreferencesUtils.getParam(app, key, "x"));
        }
        assertTrue(reset.isFinishing());
    }

    @Test
    public void closeClosesEachScreen() throws Exception {
        // Each screen has its own AndroidJs class, so Close is found and called by reflection on
        // whatever object js returns.
        for (Class<? extends BaseActivity> screen : Arrays.asList(PolicyActivity.class, LoginActivity.class,
                RegisterActivity.class, ForgetPwdActivity.class, AreaActivity.class, NewsBagInfoActivity.class,
                KnowledgeInfoActivity.class, SearchInfoActivity.class, UserInfoActivity.class, FollowActivity.class,
                FansActivity.class, MessageActivity.class, PartnerInfoActivity.class, EditActivity.class)) {
            BaseActivity activity = start(screen);
            Object js = js(activity.contextView);
            js.getClass().getMethod("Close").invoke(js);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // PolicyActivity is checked apart from the loop, because its page is the privacy page and
        // not a path named after the screen.
        assertEquals(SITE + "user/Privacy", url(start(PolicyActivity.class).contextView));
    }

    @Test
    public void backHidesTheAppFromTheTaskRootAndClosesAScreenOpenedFromAnother() {
        // Two instances of the same screen are started, and only the second is marked as not the
        // task root. Back then sends the app to the background from the root instance but finishes
        // the second instance.
        for (Class<? extends Activity> screen : Arrays.asList(UserInfoActivity.class, PublishPictureActivity.class,
                PublishVideoActivity.class, PublishYuebanActivity.class)) {
            Activity root = start(screen);
            Activity opened = start(screen);
            shadowOf(opened).setIsTaskRoot(false);
            for (Activity activity : new Activity[]{root, opened}) {
                // Both a down and an up event are dispatched, as a real key press would send.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(shadowOf(root).isTaskMovedToBack());
            assertFalse(root.isFinishing());
            assertTrue(screen.getSimpleName(), opened.isFinishing());
        }
    }

    @Test
    public void areaPageLoadsAtTheDefaultCoordinatesWithoutAFix() {
        AreaActivity area = start(AreaActivity.class);
        // With no location fix delivered, the page is built from the screen's default coordinates.
        // The longitude key here is log, unlike the lng of the search page.
        assertEquals(SITE + "area/index?lat=30.46&log=106.60003", url(area.contextView));
        ((AreaActivity.AndroidJs) js(area.contextView)).ShowInfo("n1");
        assertEquals("n1", nextStarted(NewsBagInfoActivity.class).getStringExtra("infoId"));
    }

    @Test
    public void newsDetailSearchesItsKeyword() {
        // The id passed as infoId becomes the last path segment of the news page, and the Search
        // keyword goes on as the keyword extra.
        NewsBagInfoActivity news = start(NewsBagInfoActivity.class, "infoId", "n1");
        assertEquals(SITE + "newsbag/info/n1", url(news.contextView));
        ((NewsBagInfoActivity.AndroidJs) js(news.contextView)).Search("古镇");
        assertEquals("古镇", nextStarted(SearchInfoActivity.class).getStringExtra("keyword"));
    }

    /**
     * UpdateInfo(1) sends the refresh with the share's id and closes the screen. UpdateInfo(0),
     * tried on a fresh screen for k2, sends the same event with no data, so the events read "6:k1"
     * then "6:null".
     */
    @Test
    public void shareDetailOpensCommentsAndUserAndPostsItsUpdate() {
        KnowledgeInfoActivity info = start(KnowledgeInfoActivity.class, "id", "k1");
        assertEquals(SITE + "Knowledge/info?id=k1", url(info.contextView));
        KnowledgeInfoActivity.AndroidJs js = js(info.contextView);
        js.ShowCommentInfo("k1");
        assertEquals("k1", nextStarted(CommentInfoActivity.class).getStringExtra("id"));
        js.ShowUserInfo("u2");
        assertEquals("u2", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        js.UpdateInfo(1);
        assertTrue(info.isFinishing());
        ((KnowledgeInfoActivity.AndroidJs) js(start(KnowledgeInfoActivity.class, "id", "k2").contextView)).UpdateInfo(0);
        assertEquals(Arrays.asList("6:k1", "6:null"), posted());
    }

    @Test
    public void shareDetailDownloadSavesThePictureUnderTravelImage() throws Exception {
        final KnowledgeInfoActivity info = start(KnowledgeInfoActivity.class, "id", "k1");
        // assertDownloads is given a call that passes each id to the page's Download method.
        assertDownloads(id -> ((KnowledgeInfoActivity.AndroidJs) js(info.contextView)).Download(id));
    }

    @Test
    public void commentsClosePostsTheRefreshOfTheShare() {
        // Closing the comments sends an event carrying the share id it was opened with, so the
        // share's screen can refresh.
        CommentInfoActivity comments = start(CommentInfoActivity.class, "id", "k1");
        assertEquals(SITE + "Knowledge/comment?id=k1", url(comments.contextView));
        ((CommentInfoActivity.AndroidJs) js(comments.contextView)).Close();
        assertEquals(Collections.singletonList("4:k1"), posted());
        assertTrue(comments.isFinishing());
    }

    @Test
    public void searchLoadsTheKeywordAndReloadsOnDelete() {
        // The keyword is percent-encoded as UTF-8 into the id parameter. Each Chinese character
        // becomes three bytes (古 → %E5%8F%A4), and the space becomes %20, not +. The default
        // coordinates follow as lat and lng.
        SearchInfoActivity search = start(SearchInfoActivity.class, "keyword", "古镇 游");
        assertEquals(SITE + "Knowledge/search?id=%E5%8F%A4%E9%95%87%20%E6%B8%B8&lat=30.46&lng=106.60003", url(search.contextView));
        ((SearchInfoActivity.AndroidJs) js(search.contextView)).ShowKnowledgeInfo("k1");
        assertEquals("k1", nextStarted(KnowledgeInfoActivity.class).getStringExtra("id"));
        // A DeleteInfo event makes the search page reload its WebView exactly once.
        EventBusUtil.sendEvent(new Event<>(EventCode.DeleteInfo, "k1"));
        assertEquals(1, shadowOf(search.mWebview).getReloadInvocations());
    }

    @Test
    public void userPageOpensItsListsAndPosts() {
        UserInfoActivity user = start(UserInfoActivity.class, "userid", "u2");
        assertEquals(SITE + "user/my?Id=u2", url(user.contextView));
        UserInfoActivity.AndroidJs js = js(user.contextView);
        // Publish opens no screen here; it only sends an event with no data.
        js.Publish();
        assertEquals(Collections.singletonList("3:null"), posted());
        js.Edit();
        nextStarted(EditActivity.class);
        // Follow and Fans pass on the shown user's id, u2, as the userid extra.
        js.Follow();
        assertEquals("u2", nextStarted(FollowActivity.class).getStringExtra("userid"));
        js.Fans();
        assertEquals("u2", nextStarted(FansActivity.class).getStringExtra("userid"));
        js.ShowKnowledgeInfo("k1");
        assertEquals("k1", nextStarted(KnowledgeInfoActivity.class).getStringExtra("id"));
        js.ShowPartnerInfo("p1");
        assertEquals("p1", nextStarted(PartnerInfoActivity.class).getStringExtra("infoId"));
    }

    @Test
    public void followAndFansListsOpenUsersAndMessages() {
        // Without a userid extra the lists load the signed-in user's pages with no Id parameter;
        // with one, ?Id= is appended.
        assertEquals(SITE + "user/follow", url(start(FollowActivity.class).contextView));
        FollowActivity follow = start(FollowActivity.class, "userid", "u2");
        assertEquals(SITE + "user/follow?Id=u2", url(follow.contextView));
        ((FollowActivity.AndroidJs) js(follow.contextView)).ShowUserInfo("u3");
        assertEquals("u3", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        assertEquals(SITE + "user/fans", url(start(FansActivity.class).contextView));
        FansActivity fans = start(FansActivity.class, "userid", "u2");
        assertEquals(SITE + "user/fans?Id=u2", url(fans.contextView));
        FansActivity.AndroidJs js = js(fans.contextView);
        js.ShowUserInfo("u3");
        assertEquals("u3", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        // SendMessage opens the conversation with the user id carried as infoId.
        js.SendMessage("u3");
        assertEquals("u3", nextStarted(MessageDetailActivity.class).getStringExtra("infoId"));
    }

    @Test
    public void messagesOpenTheirItemsAndReloadWhenADetailCloses() {
        MessageActivity messages = start(MessageActivity.class);
        assertEquals(SITE + "user/message", url(messages.contextView));
        MessageActivity.AndroidJs js = js(messages.contextView);
        js.ShowMessageInfo("m1");
        // The intent that ShowMessageInfo started is used to build the detail screen, so the
        // detail gets exactly the extras the list sent.
        MessageDetailActivity detail = start(MessageDetailActivity.class, nextStarted(MessageDetailActivity.class));
        js.ShowUserInfo("u2");
        assertEquals("u2", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        js.ShowKnowledgeInfo("k1");
        Intent knowledge = nextStarted(KnowledgeInfoActivity.class);
        assertEquals("k1", knowledge.getStringExtra("id"));
        // Only the message list adds a flag of 1 when it opens a share.
        assertEquals(1, knowledge.getIntExtra("flag", 0));
        js.ShowPartnerInfo("p1");
        assertEquals("p1", nextStarted(PartnerInfoActivity.class).getStringExtra("infoId"));

        assertEquals(SITE + "Message/MessageDetail/m1", url(detail.contextView));
        MessageDetailActivity.AndroidJs detailJs = js(detail.contextView);
        detailJs.ShowUserInfo("u3");
        assertEquals("u3", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
        // Blanking the list first means the final URL check can only pass if closing the detail
        // loads the list page again.
        messages.mWebview.loadUrl("about:blank");
        detailJs.Close();
        assertTrue(detail.isFinishing());
        // Closing the detail sends one event with no data, on top of the list reload.
        assertEquals(Collections.singletonList("11:null"), posted());
        assertEquals(SITE + "user/message", url(messages.contextView));
    }

    @Test
    public void partnerDetailOpensItsUser() {
        PartnerInfoActivity partner = start(PartnerInfoActivity.class, "infoId", "p1");
        assertEquals(SITE + "partner/info/p1", url(partner.contextView));
        ((PartnerInfoActivity.AndroidJs) js(partner.contextView)).ShowUserInfo("u2");
        assertEquals("u2", nextStarted(UserInfoActivity.class).getStringExtra("userid"));
    }

    @Test
    public void emptyOrNullIdsOpenNothing() throws Exception {
        // Each row names a screen and a method of its AndroidJs that takes one id.
        Object[][] calls = {
                {AreaActivity.class, "ShowInfo"}, {KnowledgeInfoActivity.class, "ShowCommentInfo"},
                {KnowledgeInfoActivity.class, "ShowUserInfo"}, {KnowledgeInfoActivity.class, "Download"},
                {SearchInfoActivity.class, "ShowKnowledgeInfo"}, {UserInfoActivity.class, "ShowKnowledgeInfo"},
                {UserInfoActivity.class, "ShowPartnerInfo"}, {FollowActivity.class, "ShowUserInfo"},
                {FansActivity.class, "ShowUserInfo"}, {FansActivity.class, "SendMessage"},
                {MessageActivity.class, "ShowMessageInfo"}, {MessageActivity.class, "ShowUserInfo"},
                {MessageActivity.class, "ShowKnowledgeInfo"}, {MessageActivity.class, "ShowPartnerInfo"},
                {MessageDetailActivity.class, "ShowUserInfo"}, {PartnerInfoActivity.class, "ShowUserInfo"}};
        for (Object[] call : calls) {
            // Each screen is started fresh, and its bridge object is passed to
            // assertIgnoresEmptyIds together with the method name.
            assertIgnoresEmptyIds(js(start((Class<? extends BaseActivity>) call[0]).contextView), (String) call[1]);
        }
    }
}
