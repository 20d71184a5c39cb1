/*
 * Shows a search-results web page for a keyword passed in the intent, with a latitude and
 * longitude attached. The coordinates come from the device location or, when none is available,
 * from the BuildConfig defaults. An "AndroidJs" bridge lets the page close the screen or open one
 * knowledge item. The page reloads when a DeleteInfo event arrives, so a deleted item drops out of
 * the results.
 */
package com.travel.system.view;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;

/*搜索详情*/
public class SearchInfoActivity extends BaseActivity {

    String keyword;
    Location location;
    double lat, lng;


    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initData() {
        keyword = getIntent().getStringExtra("keyword");
        location = getLocation();
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            lat = BuildConfig.Latitude;
            lng = BuildConfig.Longitude;
        }
    }

    @Override
    protected void initView() {
        initWebView();
        // The keyword is URI-encoded so spaces and non-ASCII text stay inside the id parameter.
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Knowledge/search?id=" + Uri.encode(keyword) + "&lat=" + lat + "&lng=" + lng);
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    public class AndroidJs {
        @JavascriptInterface
        public void Close() {

            finish();
        }

        @JavascriptInterface
        public void ShowKnowledgeInfo(String id) {
            // Ignores an empty id and the literal text "null", which the page can pass for a
            // missing value.
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                ActivitySwtich.GetInstance().GotoActivity(SearchInfoActivity.this, KnowledgeInfoActivity.class, bundle);
            }
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        // Refreshes the results so they match the server after the deletion.
        if (event.getCode() == EventCode.DeleteInfo) {
            mWebview.reload();
        }
    }
}
