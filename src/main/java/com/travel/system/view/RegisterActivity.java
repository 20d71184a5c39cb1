/*
 * Shows the registration web page in the base WebView and exposes an "AndroidJs" bridge. Through
 * it the page can close the screen, for example after registering, or open the terms and privacy
 * screen.
 */
package com.travel.system.view;

import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;

/*注册*/
public class RegisterActivity extends BaseActivity {

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/reg");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    /**
     * Each method is callable from the page's JavaScript as AndroidJs.<name>().
     */
    public class AndroidJs {
        @JavascriptInterface
        public void RegisterSuccess() {
            finish();
        }

        @JavascriptInterface
        public void Close() {

            finish();
        }
        @JavascriptInterface
        public void ShowP() {
            //条款和隐私
            ActivitySwtich.GetInstance().GotoActivity(RegisterActivity.this, PolicyActivity.class);
        }
    }
}
