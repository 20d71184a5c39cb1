/*
 * Shows the partner web page for the device's location, with a native button above it that opens
 * PublishYuebanActivity. When the view is first built, a Baidu LocationClient starts. Its first
 * non-null fix is stored, the client is stopped and locationHandler is signalled to load
 * Partner/index with lat and log parameters. The page opens a partner entry or the area picker
 * through AndroidJs, and a PublishYueBanSuccess event reloads it.
 */
package com.travel.system.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.MDFonts;
import com.travel.system.util.MDFontsUtils;
import com.travel.system.view.ActivitySwtich;
import com.travel.system.view.AreaActivity;
import com.travel.system.view.PartnerInfoActivity;
import com.travel.system.view.PublishYuebanActivity;

public class YouFragment extends BaseFragment {
    TextView txt_add;
    double cureentLatitude,cureentLongitude;
    LocationClient mLocClient;
    MyLocationListenner myListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocClient.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if ( rootView == null) {
            // Built only while rootView is null, so a recreated view reuses the existing page and
            // location request.
            rootView = inflater.inflate(R.layout.you, container, false);
            isPrepared=true;
            // initView comes before the location client starts, so mWebview exists when the first
            // fix arrives.
            initView();
            myListener=new MyLocationListenner();
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(myListener);
            LocationClientOption lcOption = new LocationClientOption();
            lcOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            lcOption.setCoorType("bd09ll");
            lcOption.setOpenGps(true);//设置打开gps
            lcOption.setIsNeedAddress(true);
            lcOption.setIsNeedLocationDescribe(true);
            mLocClient.setLocOption(lcOption);
            mLocClient.start();
            lazyLoad();
        }
        return rootView;
    }

    private boolean isPrepared;
    private void initView(){
        txt_add = rootView.findViewById(R.id.txt_add);
        txt_add.setText(MDFonts.AddPartner);
        // Tapping opens PublishYuebanActivity with no extras. After a publish,
        // PublishYueBanSuccess reloads this page.
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ActivitySwtich.GetInstance().GotoActivity(getActivity(), PublishYuebanActivity.class);
            }
        });
        MDFontsUtils.setOcticons(txt_add);

        initWebView();
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    /**
     * Loads the page on this Handler's thread, the one that created the fragment, when the
     * location listener sends what 1.
     */
    private Handler locationHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                loadWebView();
            }
        }
    };
    /**
     * A 0,0 pair means no fix and is replaced by the BuildConfig defaults, giving
     * Partner/index?lat=30.46&log=106.60003. A fix of 29.5, 106.5 gives lat=29.5&log=106.5.
     */
    private void loadWebView(){
        if (cureentLongitude==0&&cureentLatitude==0){
            cureentLongitude=BuildConfig.Longitude;
            cureentLatitude=BuildConfig.Latitude;
        }
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Partner/index?lat=" + cureentLatitude + "&log=" + cureentLongitude);
    }

    @Override
    protected void lazyLoad() {
        if(!isPrepared || !isVisible) {
            return;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        switch (event.getCode()){
            // Reloads with the stored coordinates, not a new fix, since the location client was
            // stopped after the first one.
            case EventCode.PublishYueBanSuccess:
                loadWebView();
                break;
        }
    }

    public class AndroidJs{
        @JavascriptInterface
        public void ShowInfo(String id){
            // Skips empty, null or literal "null" ids; the id goes to PartnerInfoActivity under
            // the key infoId.
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("infoId", id);
                ActivitySwtich.GetInstance().GotoActivity(getActivity(), PartnerInfoActivity.class, bundle);
            }
        }

        @JavascriptInterface
        public void ShowArea(){
            //地区
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), AreaActivity.class);
        }
    }

    /**
     * Stores the coordinates before signalling so loadWebView sees them, then stops the client so
     * only one fix is used.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return ;
            cureentLatitude=location.getLatitude();
            cureentLongitude=location.getLongitude();
            Message msg=Message.obtain();
            msg.what = 1;
            locationHandler.sendMessage(msg);
            mLocClient.stop();
        }
    }
}
