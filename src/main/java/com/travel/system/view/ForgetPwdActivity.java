/*
 * Hosts the password-reset web page. When the page reports success, the stored user id, name and
 * password are blanked before the screen closes, while Close leaves them untouched.
 */
package com.travel.system.view;

import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.util.SharedPreferencesUtils;

public class ForgetPwdActivity extends BaseActivity {
    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/reset");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface
        public void ForgetSuccess() {
            // Clearing the saved password keeps LaunchActivity from logging in automatically with
            // the old one on the next start.
            SharedPreferencesUtils.setParam(ForgetPwdActivity.this, "userId", "");
            SharedPreferencesUtils.setParam(ForgetPwdActivity.this, "userName", "");
            SharedPreferencesUtils.setParam(ForgetPwdActivity.this, "password", "");
            ForgetPwdActivity.this.finish();
        }

        @JavascriptInterface
        public void Close() {
            ForgetPwdActivity.this.finish();
        }
    }
}
