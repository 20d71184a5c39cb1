/*
 * Shows one knowledge item page and lets the page save a picture to the device. The bridge's
 * Download method fetches the image bytes with an asynchronous OkHttp GET. The network callbacks
 * run off the main thread and hand the bytes or a failure to handler as message 1 or 2. The
 * handler writes the bytes to a new file, asks the media scanner to index it and shows a toast.
 * The bridge also opens comment and user screens and reports deletion through an event before
 * closing.
 */
package com.travel.system.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class KnowledgeInfoActivity extends BaseActivity {
    String id;
    /**
     * Holds -1 when the intent carries no "flag" extra.
     */
    int flag;
    /**
     * It is created as a field, so messages are handled on the thread that built the activity, and
     * the file write and toasts run there after the download.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    byte[] data = (byte[]) msg.obj;
                    // When no SD card is mounted, the downloaded bytes are dropped and no toast is
                    // shown.
                    if (FileUtil.isSDCardMounted()) {
                        String basePath = FileUtil.getSDCardRoot() + File.separator + "travel" + File.separator + "image";
                        File baseFile = new File(basePath);
                        if (!baseFile.exists()) {
                            baseFile.mkdirs();
                        }
                        // Files are named by the current time in milliseconds, so a save at
                        // 1234567 ms gives .../travel/image/1234567.jpg and later saves do not
                        // overwrite earlier ones unless they fall in the same millisecond.
                        String picturePath = basePath + File.separator + System.currentTimeMillis() + ".jpg";
                        if (writeTxtToFile(data, picturePath)) {
                            updateAlbum(picturePath);
                            ToastMessage("图片保存成功");
                        } else {
                            ToastMessage("图片保存失败");
                        }
                    }
                }
                break;
                case 2:
                    ToastMessage("图片保存失败");
                    break;
            }

        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        flag = getIntent().getIntExtra("flag", -1);
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Knowledge/info?id=" + id);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    private void DownloadPicture(String picId) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The picture is addressed by the id that the page passed to Download.
        final Request request = new Request.Builder().get().url(BuildConfig.BaseServiceUrl + "ShowPicture/kinfo?id=" + picId).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Network errors reach the handler as message 2, which shows the failure toast.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = handler.obtainMessage();
                if (response.isSuccessful()) {
                    message.what = 1;
                    // bytes() reads the whole body into memory and closes it, and the array
                    // travels to the handler in obj.
                    message.obj = response.body().bytes();
                    handler.sendMessage(message);
                } else {
                    // An unsuccessful response is closed here because its body is never read.
                    response.close();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Broadcasts a media-scan request for the saved file so gallery apps can list it.
     */
    private void updateAlbum(String picturePath) {
        File file = new File(picturePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        this.sendBroadcast(intent);
    }

    private boolean writeTxtToFile(byte[] data, String path) {
        // try-with-resources closes the stream on both paths; any exception, such as a missing
        // directory or full storage, gives false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {
            KnowledgeInfoActivity.this.finish();
        }

        @JavascriptInterface
        public void ShowCommentInfo(String id) {
            // Empty ids and the literal text "null" are ignored.
            if (TextUtils.isEmpty(id) || "null".equals(id)) {
                return;
            }
            Bundle bundle = new Bundle();
            // Stored under "id", the key CommentInfoActivity reads.
            bundle.putString("id", id);
            ActivitySwtich.GetInstance().GotoActivity(KnowledgeInfoActivity.this, CommentInfoActivity.class, bundle);
        }

        @JavascriptInterface
        public void ShowUserInfo(String userid) {
            if (TextUtils.isEmpty(userid) || "null".equals(userid)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userid", userid);
            ActivitySwtich.GetInstance().GotoActivity(KnowledgeInfoActivity.this, UserInfoActivity.class, bundle);
        }

        @JavascriptInterface
        public void Download(String id) {
            if (TextUtils.isEmpty(id) || "null".equals(id)) {
                return;
            }
            DownloadPicture(id);
        }


        /**
         * Code 1 posts DeleteInfo with this page's id, and any other code posts it with null; the
         * screen closes in both cases.
         */
        @JavascriptInterface
        public void UpdateInfo(int code) {
            if (code == 1) {
                EventBusUtil.sendEvent(new Event<String>(EventCode.DeleteInfo, id));
            } else {
                EventBusUtil.sendEvent(new Event<String>(EventCode.DeleteInfo, null));
            }
            KnowledgeInfoActivity.this.finish();
        }
    }
}
