/*
 * Shows a newsbag info page for the "infoId" extra. The "AndroidJs" bridge lets the page close the
 * screen or start a search in SearchInfoActivity.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;

public class NewsBagInfoActivity extends  BaseActivity {
    String infoId;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }
    @Override
    protected void initData() {
        // A missing extra makes the URL end in the text "null".
        infoId = getIntent().getStringExtra("infoId");

    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "newsbag/info/"+infoId);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface// sdk17版本以上加上注解
        public void Close() {
            finish();
        }

        @JavascriptInterface// sdk17版本以上加上注解
        public void Search(String key) {
            // The keyword is forwarded as given, with no empty check, under the "keyword" extra.
            Bundle bundle = new Bundle();
            bundle.putString("keyword",key);
            ActivitySwtich.GetInstance().GotoActivity(NewsBagInfoActivity.this,SearchInfoActivity.class,bundle);
        }
    }
}
