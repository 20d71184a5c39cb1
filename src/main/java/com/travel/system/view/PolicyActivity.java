/*
 * Shows the server's privacy page in a WebView, opened from the login page. Its one bridge method
 * lets the page close the screen.
 */
package com.travel.system.view;

import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;

public class PolicyActivity extends BaseActivity {

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/Privacy");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }
    public class AndroidJs {

        @JavascriptInterface// sdk17版本以上加上注解
        public void Close() {
            finish();
        }

    }
}
