/*
 * Hosts the profile-editing web page and supplies images to its file inputs. PhotoWebChomeClient
 * calls back into openFileChooserCallBack or openFileChooserCallBackAndroid5, which store the
 * WebView's pending callback and call showOptions. showOptions checks storage permission and
 * launches the picker, and onActivityResult turns the result into a file Uri that answers the
 * stored callback. Cancelled or failed picks are answered with null. Through the JavaScript bridge
 * the page can close the screen, log out, react to a saved profile or open the policy page.
 */
package com.travel.system.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.services.MessageService;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.ImageUtil;
import com.travel.system.util.PermissionUtil;
import com.travel.system.util.PollingUtils;
import com.travel.system.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements PhotoWebChomeClient.OpenFileChooserCallBack {
    /**
     * Pending callback from the single-Uri file chooser used below Android 5.0 (Lollipop);
     * onActivityResult answers it on those versions.
     */
    ValueCallback<Uri> mUploadMsg;
    /**
     * Pending callback from the Android 5.0+ chooser, which expects an array of Uris.
     */
    ValueCallback<Uri[]> mUploadMsgForAndroid5;
    /**
     * The picker intent is kept because ImageUtil.retrievePath reads it together with the returned
     * data to find the chosen file.
     */
    Intent mSourceIntent;
    /**
     * Request code sent with the storage and camera permission request.
     */
    static final int P_CODE_PERMISSIONS = 101;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/edit");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
        mWebview.setWebChromeClient(new PhotoWebChomeClient(this));
        fixDirPath();
    }

    /**
     * Makes sure the image directory reported by ImageUtil exists, creating any missing parent
     * folders too.
     */
    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Clears the whole activity stack, marks the user as logged out and blanks the stored user id,
     * name and password, then opens the login screen. Because the name and password are blank,
     * LaunchActivity skips its automatic login on the next start.
     */
    private void loginOut() {
        ActivityManager.getInstance().removeAllActivity();
        SharedPreferencesUtils.setParam(EditActivity.this, "isLogin", false);
        SharedPreferencesUtils.setParam(EditActivity.this, "userId", "");
        SharedPreferencesUtils.setParam(EditActivity.this, "userName", "");
        SharedPreferencesUtils.setParam(EditActivity.this, "password", "");
        ActivitySwtich.GetInstance().GotoActivity(EditActivity.this, LoginActivity.class);
        EditActivity.this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick answers whichever callbacks are pending with null, so the
        // page's file input is released.
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE: {
                try {
                    // RefreshMy is posted before the file is checked, so it goes out even when the
                    // pick yields no usable file.
                    EventBusUtil.sendEvent(new Event<String>(EventCode.RefreshMy, null));
                    // The callback type follows the running Android version: a single Uri below
                    // Lollipop, and an array of one Uri from Lollipop on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (mUploadMsg == null) return;
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            restoreUploadMsg();
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mUploadMsgForAndroid5 == null) return;
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        } else {
                            restoreUploadMsg();
                        }
                    }
                } catch (Exception e) {
                    // Any error while resolving the path still answers the pending callback with
                    // null.
                    e.printStackTrace();
                    restoreUploadMsg();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called for the pre-Lollipop chooser; acceptType is not consulted.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Returns true to report that this activity has taken over filePathCallback and will answer
     * it.
     */
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * On Marshmallow and later without read permission, the pending callback is answered with null
     * before permissions are requested, so the page is not left waiting while the user decides.
     */
    public void showOptions() {
        //检测存储读取权限
        if ((PermissionUtil.isOverMarshmallow() && (!PermissionUtil.isPermissionValid(this, Manifest.permission.READ_EXTERNAL_STORAGE)))) {
            ToastMessage("请去\"设置\"中开启本应用的图片媒体访问权限");
            restoreUploadMsg();
            requestPermissionsAndroidM();
            return;
        }
        try {
            mSourceIntent = ImageUtil.choosePicture();
            // The picker result comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
            startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMessage("请去\"设置\"中开启本应用的图片媒体访问权限");
            restoreUploadMsg();
        }
    }

    /**
     * Answers only one callback, preferring the pre-Lollipop one, and clears that field so the
     * same callback is not answered twice.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    /**
     * Asks for write storage, read storage and camera together; below Marshmallow nothing is
     * requested.
     */
    private void requestPermissionsAndroidM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissionList = new ArrayList<>();
            needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            needPermissionList.add(Manifest.permission.CAMERA);
            PermissionUtil.requestPermissions(this, P_CODE_PERMISSIONS, needPermissionList);
        }
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {
            EditActivity.this.finish();
        }

        /**
         * Stops the polling MessageService before the credentials are cleared and the login screen
         * opens.
         */
        @JavascriptInterface
        public void LoginOut() {
            PollingUtils.stopPollingService(EditActivity.this, MessageService.class, MessageService.Action);
            EditActivity.this.loginOut();
        }

        /**
         * Flag 1 closes the screen and flag 2 logs out; any other value is ignored.
         */
        @JavascriptInterface
        public void UpdateInfo(int flag) {
            if (flag == 1) {
                EditActivity.this.finish();
            } else if (flag == 2) {
                EditActivity.this.loginOut();
            }
        }

        @JavascriptInterface
        public void ShowP() {
            ActivitySwtich.GetInstance().GotoActivity(EditActivity.this, PolicyActivity.class);
        }
    }
}
