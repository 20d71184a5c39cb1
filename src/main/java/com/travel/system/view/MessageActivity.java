/*
 * Shows the user's message list page from the server in a WebView. Through the "AndroidJs" bridge
 * the page can open native message, user, knowledge or partner detail screens, passing the clicked
 * id in a Bundle. The list reloads whenever a RefreshMessage event arrives, which
 * MessageDetailActivity posts when it closes.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;

public class MessageActivity  extends  BaseActivity {
    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/message");
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }
    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        if(event.getCode()==EventCode.RefreshMessage)
        {
            // Loads the same list URL that initView uses.
            mWebview.loadUrl(BuildConfig.BaseServiceUrl + "user/message");
        }
    }

    public class AndroidJs {

        @JavascriptInterface// sdk17版本以上加上注解
        public void Close() {
            finish();
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowMessageInfo(String infoId) {
            // Ids come from script as strings. An empty id or the literal text "null" opens
            // nothing.
            if(TextUtils.isEmpty(infoId) || "null".equals(infoId)){
                return;
            }
            Bundle bundle = new Bundle();
            // MessageDetailActivity reads this "infoId" key in initData to build its page URL.
            bundle.putString("infoId",infoId);
            ActivitySwtich.GetInstance().GotoActivity(MessageActivity.this,MessageDetailActivity.class,bundle);
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowUserInfo(String userid) {
            if(TextUtils.isEmpty(userid) || "null".equals(userid)){
                return;
            }
            Bundle bundle = new Bundle();
            // Stored under the lowercase key "userid", the same key used by the other screens that
            // open UserInfoActivity.
            bundle.putString("userid",userid);
            ActivitySwtich.GetInstance().GotoActivity(MessageActivity.this,UserInfoActivity.class,bundle);
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowKnowledgeInfo(String id) {
            if(TextUtils.isEmpty(id) || "null".equals(id)){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("id",id);
            bundle.putInt("flag",1);//从信息显示页面到知识详情页面
            ActivitySwtich.GetInstance().GotoActivity(MessageActivity.this,KnowledgeInfoActivity.class,bundle);
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void ShowPartnerInfo(String id) {

            if(TextUtils.isEmpty(id) || "null".equals(id)){
                return;
            }
            Bundle bundle = new Bundle();
            // Passed under "infoId", the key PartnerInfoActivity reads, even though the parameter
            // is named id.
            bundle.putString("infoId",id);
            ActivitySwtich.GetInstance().GotoActivity(MessageActivity.this,PartnerInfoActivity.class,bundle);
        }


    }
}
