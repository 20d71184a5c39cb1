/*
 * Shows a fans list web page, for the user in the "userid" extra when one is given. From it the
 * page can open a user's profile or a message detail screen, or close this screen.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;

public class FansActivity extends BaseActivity {
    String userid;

    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("userid");
    }

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        // Without a userid extra the page is requested without an Id parameter; with one, for
        // example 42, the URL ends in user/fans?Id=42.
        if (TextUtils.isEmpty(userid)) {
            mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/fans");
        } else {
            mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/fans?Id=" + userid);
        }
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {
            FansActivity.this.finish();
        }

        @JavascriptInterface
        public void ShowUserInfo(String userid) {
            // Empty ids and the literal text "null" are ignored.
            if (TextUtils.isEmpty(userid) || "null".equals(userid)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userid", userid);
            ActivitySwtich.GetInstance().GotoActivity(FansActivity.this, UserInfoActivity.class, bundle);
        }

        @JavascriptInterface
        public void SendMessage(String userid) {
            if (TextUtils.isEmpty(userid) || "null".equals(userid)) {
                return;
            }
            Bundle bundle = new Bundle();
            // The user id is passed to MessageDetailActivity under the key "infoId", not "userid".
            bundle.putString("infoId", userid);
            ActivitySwtich.GetInstance().GotoActivity(FansActivity.this, MessageDetailActivity.class, bundle);
        }
    }
}
