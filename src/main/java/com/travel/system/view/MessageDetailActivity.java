/*
 * Shows one message's detail page, chosen by the "infoId" extra. The "AndroidJs" bridge lets the
 * page close the screen or open a user's profile.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;

public class MessageDetailActivity extends  BaseActivity {
    String infoId;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }
    @Override
    protected void initData() {
        // A missing extra gives null, which string concatenation turns into the text "null" in the
        // URL.
        infoId = getIntent().getStringExtra("infoId");
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Message/MessageDetail/"+infoId);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {

        @JavascriptInterface// sdk17版本以上加上注解
        public void Close() {
            // Posts RefreshMessage before finishing, so MessageActivity, which listens for it,
            // reloads its list.
            EventBusUtil.sendEvent(new Event<String>(EventCode.RefreshMessage));
            finish();
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowUserInfo(String userid) {
            // Empty ids and the string "null" are ignored.
            if(TextUtils.isEmpty(userid) || "null".equals(userid)){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userid",userid);
            ActivitySwtich.GetInstance().GotoActivity(MessageDetailActivity.this,UserInfoActivity.class,bundle);
        }
    }
}
