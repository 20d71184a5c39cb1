package com.travel.system.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import travelsite.TravelSite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the server stand-in, a saved log-in, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** The events posted during the test. */
    protected final List<Event> events = new ArrayList<>();

    /**
     * Each test gets a new default EventBus: screens left open by an earlier test stop hearing the
     * events, and the bus posts to this test's main looper.
     */
    @Before
    public void recordEvents() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    /** The code and data of the events posted, as "code:data". */
    protected List<String> posted() {
        List<String> posted = new ArrayList<>();
        for (Event event : events) {
            posted.add(event.getCode() + ":" + event.getData());
        }
        return posted;
    }

    protected static String url(View root) {
        return shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The object that the screen's page calls as AndroidJs. */
    @SuppressWarnings("unchecked")
    protected static <T> T js(View root) {
        return (T) shadowOf((WebView) root.findViewById(R.id.webview)).getJavascriptInterface("AndroidJs");
    }

    protected static TravelSite site() throws Exception {
        return TravelSite.start();
    }

    protected static final String SITE = BuildConfig.BaseServiceUrl;

    /** A small PNG picture. */
    protected static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Keeps a picture on the server stand-in, posted as a share, and gives its id. */
    protected static int keptPicture(byte[] picture) throws Exception {
        TravelSite site = site();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", "p.png", RequestBody.create(MediaType.parse("image/png"), picture)).build();
        String kdata = URLEncoder.encode("{\"UserId\":\"u1\",\"SortFile\":[\"p.png\"]}", "UTF-8");
        new OkHttpClient().newCall(new Request.Builder().url(BuildConfig.BaseServiceApi + "share/add")
                .header("kdata", kdata).post(body).build()).execute().close();
        return site.posts().get(site.posts().size() - 1).fileIds.get(0);
    }

    /**
     * Keeps a picture on the server stand-in, hands its id to the page's Download call, and checks
     * that the picture is saved under the storage root's travel/image, scanned and toasted.
     */
    protected void assertDownloads(Consumer<String> download) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] picture = png(0xff0000);
        download.accept(String.valueOf(keptPicture(picture)));
        waitFor(() -> ShadowToast.showedToast("图片保存成功"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "travel/image").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        // A file where the folder should be: the picture can't be written, and the toast says so.
        File folder = saved[0].getParentFile();
        saved[0].delete();
        folder.delete();
        Files.write(folder.toPath(), new byte[0]);
        download.accept(String.valueOf(keptPicture(picture)));
        waitFor(() -> ShadowToast.showedToast("图片保存失败"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    /** Saves the log-in as LoginActivity does. */
    protected void saveLogin(String userId, String userName, String password) {
        SharedPreferencesUtils.setParam(app, "userId", userId);
        SharedPreferencesUtils.setParam(app, "userName", userName);
        SharedPreferencesUtils.setParam(app, "password", password);
    }

    /** Runs the main thread until the condition holds, as answers come from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Calls the page's method with an empty and a "null" id: neither may open a screen. */
    protected void assertIgnoresEmptyIds(Object js, String method) throws Exception {
        for (String id : new String[]{"", "null"}) {
            js.getClass().getMethod(method, String.class).invoke(js, id);
            assertNull(js.getClass().getName() + "." + method + "(" + id + ")", shadowOf(app).getNextStartedActivity());
        }
    }

    /** The next screen started, checked to be cls. */
    protected Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** Opens the screen with the extras given as name, value, name, value. */
    protected <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(cls, intent);
    }
}
