/*
 * Shows a user's home page in a WebView for the "userid" intent extra. An "AndroidJs" bridge turns
 * page actions into native steps: closing the screen, sending a ShareNow event, or opening the
 * edit, follow, fans, knowledge or partner screens. The follow and fans screens get the same user
 * id in a bundle. Back moves the task to the background instead of closing this screen.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;

/*用户首页*/
public class UserInfoActivity extends BaseActivity {
    String userid;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("userid");
    }

    @Override
    protected void initView() {
        initWebView();
        // The id is appended without encoding and goes in as "Id".
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/my?Id=" + userid);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {

            finish();
        }

        @JavascriptInterface
        public void Publish() {
            // Only sends a ShareNow event on the bus; no screen is opened from here.
            EventBusUtil.sendEvent(new Event<String>(EventCode.ShareNow, null));

        }

        @JavascriptInterface
        public void Edit() {
            ActivitySwtich.GetInstance().GotoActivity(UserInfoActivity.this, EditActivity.class);
        }

        @JavascriptInterface
        public void Follow() {
            // Passes on the id of the profile being viewed, not the signed-in user's.
            Bundle bundle = new Bundle();
            bundle.putString("userid", userid);
            ActivitySwtich.GetInstance().GotoActivity(UserInfoActivity.this, FollowActivity.class, bundle);
        }

        @JavascriptInterface
        public void Fans() {
            Bundle bundle = new Bundle();
            bundle.putString("userid", userid);
            ActivitySwtich.GetInstance().GotoActivity(UserInfoActivity.this, FansActivity.class, bundle);
        }

        @JavascriptInterface
        public void ShowKnowledgeInfo(String id) {
            // Ignores an empty id and the literal text "null".
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                ActivitySwtich.GetInstance().GotoActivity(UserInfoActivity.this, KnowledgeInfoActivity.class, bundle);
            }

        }

        @JavascriptInterface
        public void ShowPartnerInfo(String id) {
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                // The partner screen reads its id under "infoId", while the knowledge screen uses
                // "id".
                bundle.putString("infoId", id);
                ActivitySwtich.GetInstance().GotoActivity(UserInfoActivity.this, PartnerInfoActivity.class, bundle);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Falls back to the default back handling only if moving the task to the background
            // fails.
            if (this.moveTaskToBack(false)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
