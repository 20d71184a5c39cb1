/*
 * Welcome screen that shows the user index web page, whose bridge opens login or registration. It
 * stays beneath those screens, ignores the back key, and finishes when a LoginSuccess event
 * arrives.
 */
package com.travel.system.view;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;

public class IndexActivity extends BaseActivity {

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/index");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    /**
     * Consuming the back key keeps the user from leaving this screen with it; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        // Only LoginSuccess is acted on; all other event codes are ignored.
        if (event.getCode() == EventCode.LoginSuccess) {
            this.finish();
        }
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Login() {
            // The index screen is not finished here, so backing out of login returns to it.
            ActivitySwtich.GetInstance().GotoActivity(IndexActivity.this, LoginActivity.class);
        }

        @JavascriptInterface
        public void Register() {
            ActivitySwtich.GetInstance().GotoActivity(IndexActivity.this, RegisterActivity.class);
        }
    }
}
