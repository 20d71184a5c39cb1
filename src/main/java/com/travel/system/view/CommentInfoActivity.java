/*
 * Shows the comment page for the knowledge item whose id arrives in the "id" extra. When the page
 * closes it, a RefreshRecord event carrying that id is posted so listeners can refresh, and then
 * this screen finishes.
 */
package com.travel.system.view;

import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;

public class CommentInfoActivity extends BaseActivity {
    String id;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initData() {
        // A missing extra leaves id null, and string concatenation then writes the text "null"
        // into the query.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Knowledge/comment?id=" + id);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {
            EventBusUtil.sendEvent(new Event<String>(EventCode.RefreshRecord, id));
            CommentInfoActivity.this.finish();
        }
    }
}
