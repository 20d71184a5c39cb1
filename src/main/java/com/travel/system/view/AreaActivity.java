/*
 * Shows the area web page centred on the device's position. initView sets up the WebView,
 * registers a JavaScript bridge and starts a high-accuracy location client that asks for address
 * details. The listener stores the first non-null fix, posts message 1 to locationHandler and
 * stops the client; the handler then builds the page URL in loadWebView. The page therefore loads
 * only after such a fix arrives. Through the bridge the page can open an info screen or close this
 * one.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.travel.system.R;
import com.travel.system.common.BuildConfig;

public class AreaActivity extends BaseActivity {
    LocationClient mLocClient;
    MyLocationListenner myListener;
    double cureentLatitude;
    double cureentLongitude;

    @Override
    protected int bindLayout() {
        return R.layout.webview;
    }

    @Override
    protected void initView() {
        initWebView();
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
        myListener = new MyLocationListenner();
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption lcOption = new LocationClientOption();
        lcOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        lcOption.setCoorType("bd09ll");
        lcOption.setOpenGps(true);
        lcOption.setIsNeedAddress(true);
        lcOption.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(lcOption);
        mLocClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocClient.stop();
    }

    /**
     * It is created as a field while the activity is constructed, so it handles messages on that
     * thread. The WebView is therefore loaded there rather than inside the location callback.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    loadWebView();
                }
                break;
            }
        }
    };

    private void loadWebView() {
        // Zero in both coordinates is treated as no fix, so a fix reported at exactly 0, 0 is also
        // replaced by the configured defaults.
        if (cureentLongitude == 0 && cureentLatitude == 0) {
            //未获取到定位时使用默认坐标
            cureentLongitude = BuildConfig.Longitude;
            cureentLatitude = BuildConfig.Latitude;
        }
        // Latitude goes in the lat parameter and longitude in log, giving for example
        // area/index?lat=30.5&log=114.3.
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "area/index?lat=" + cureentLatitude + "&log=" + cureentLongitude);
    }

    public class AndroidJs {
        @JavascriptInterface
        public void ShowInfo(String infoId) {
            // Empty ids and the literal text "null" are ignored, so no detail screen opens without
            // an id.
            if (TextUtils.isEmpty(infoId) || "null".equals(infoId)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("infoId", infoId);
            ActivitySwtich.GetInstance().GotoActivity(AreaActivity.this, NewsBagInfoActivity.class, bundle);
        }

        @JavascriptInterface
        public void Close() {
            AreaActivity.this.finish();
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            cureentLatitude = location.getLatitude();
            cureentLongitude = location.getLongitude();

            Message msg = Message.obtain();
            msg.what = 1;
            locationHandler.sendMessage(msg);
            // Stopping after the first fix means the page is built once, from a single position.
            mLocClient.stop();
        }
    }
}
