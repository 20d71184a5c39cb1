/*
 * Shows the server's login page in a WebView and gives it a JavaScript bridge named "AndroidJs".
 * Through the bridge the page reports a successful login, opens the forgot-password or privacy
 * screen, or closes this one. On success the three values are saved to shared preferences and a
 * LoginSuccess event is posted. MainActivity then opens and this screen finishes.
 */
package com.travel.system.view;

import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.SharedPreferencesUtils;

public class LoginActivity extends  BaseActivity {

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/login");
        // Script on the page calls methods of the object registered under this name. Only methods
        // annotated with @JavascriptInterface can be reached from script.
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }


    public class AndroidJs {

        @JavascriptInterface// sdk17版本以上加上注解
        public void LoginSuccess(String userId,String userName,String password) {
            EventBusUtil.sendEvent(new Event<String>(EventCode.LoginSuccess, null));
            SharedPreferencesUtils.setParam(LoginActivity.this,"userId",userId);
            SharedPreferencesUtils.setParam(LoginActivity.this,"userName",userName);
            SharedPreferencesUtils.setParam(LoginActivity.this,"password",password);

            ActivitySwtich.GetInstance().GotoActivity(LoginActivity.this,MainActivity.class);
            finish();
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ForgetPwd() {
            ActivitySwtich.GetInstance().GotoActivity(LoginActivity.this,ForgetPwdActivity.class);
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void Close() {
            finish();
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowP() {
            ActivitySwtich.GetInstance().GotoActivity(LoginActivity.this,PolicyActivity.class);
        }

    }
}
