/*
 * Shows the knowledge web page for the device's location and lets it open user, comment and search
 * screens or save a picture. A Baidu LocationClient started with the view supplies one fix, after
 * which locationHandler loads Knowledge/index with lat and log parameters. PublishSuccess reloads
 * the page and RefreshRecord asks it to refresh one entry. For Download, OkHttp fetches the
 * picture in the background and hands the bytes or a failure code to handler. The handler writes
 * the file under travel/image on the SD card, asks the media scanner to index it and shows a
 * toast.
 */
package com.travel.system.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.FileUtil;
import com.travel.system.view.ActivitySwtich;
import com.travel.system.view.CommentInfoActivity;
import com.travel.system.view.SearchInfoActivity;
import com.travel.system.view.UserInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecordFragment extends BaseFragment{
    private boolean isPrepared;

    /**
     * Both start at 0.0 and stay there until a fix arrives; loadWebView treats 0,0 as no fix.
     */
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
            rootView = inflater.inflate(R.layout.webview, container, false);
            isPrepared=true;
            // initView runs before the location client starts, so mWebview already exists when the
            // first fix triggers loadWebView.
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


    private void initView(){
        initWebView();
        mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
    }

    /**
     * Receives what 1 from the location listener and loads the page on this Handler's thread, the
     * one that created the fragment.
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
     * A fix of 29.5, 106.5 gives a URL ending in Knowledge/index?lat=29.5&log=106.5; with no fix
     * the defaults give lat=30.46&log=106.60003. It reuses the stored coordinates, so later calls
     * do not request a new fix.
     */
    private void loadWebView(){
        if (cureentLongitude==0&&cureentLatitude==0){
            cureentLongitude=BuildConfig.Longitude;
            cureentLatitude=BuildConfig.Latitude;
        }
        mWebview.loadUrl(BuildConfig.BaseServiceUrl + "Knowledge/index?lat=" + cureentLatitude + "&log=" + cureentLongitude);
    }


    /**
     * Message 1 carries the downloaded bytes in obj, and message 2 means the request failed.
     * OkHttp calls back on its own threads, so file writing and toasts happen here on the
     * handler's thread instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    byte[] bytes = (byte[]) msg.obj;
                    // With no SD card mounted, the bytes are dropped and no toast is shown.
                    if (FileUtil.isSDCardMounted()) {
                        String folder = FileUtil.getSDCardRoot() + File.separator + "travel" + File.separator + "image";
                        File file = new File(folder);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Naming by the current millisecond keeps successive saves from
                        // overwriting each other, unless two land in the same millisecond.
                        String picturePath = folder + File.separator + System.currentTimeMillis() + ".jpg";
                        if (writeTxtToFile(bytes,picturePath)) {
                            // 将图片扫描到媒体库中
                            updateAlbum(picturePath);
                            ToastMessage("图片保存成功");
                        } else {
                            ToastMessage("图片保存失败");
                        }
                    }
                    break;
                case 2:
                    ToastMessage("图片保存失败");
                    break;
            }
        }
    };

    public class AndroidJs{
        @JavascriptInterface
        public void ShowUserInfo(String userid){
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", userid);
                    ActivitySwtich.GetInstance().GotoActivity(getActivity(), UserInfoActivity.class, bundle);
            }
        }

        @JavascriptInterface
        public void ShowCommentInfo(String id) {
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                ActivitySwtich.GetInstance().GotoActivity(getActivity(), CommentInfoActivity.class, bundle);
            }
        }

        /**
         * Passes the keyword as given, including null or empty, unlike the other bridge methods,
         * which drop empty ids and the text "null".
         */
        @JavascriptInterface
        public void Search(String keyword) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword",keyword);
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), SearchInfoActivity.class, bundle);
        }

        @JavascriptInterface
        public void Download(String id){
            if (!TextUtils.isEmpty(id) && !"null".equals(id))
            {
                DownloadPicture(id);
            }
        }
    }

    /**
     * A new OkHttpClient is built for each download and the call is queued asynchronously. This
     * returns at once, and the result reaches handler later as message 1 or 2.
     */
    private void DownloadPicture(String id) {
        final String imageUrl = BuildConfig.BaseServiceUrl +"ShowPicture/kinfo?id="+ id;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(imageUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = handler.obtainMessage();
                if (response.isSuccessful()) {
                    message.what = 1;
                    // bytes() reads the whole body into memory before it is handed to the handler.
                    message.obj = response.body().bytes();
                    handler.sendMessage(message);
                } else {
                    // On a non-success status the response is closed here, since its body is not
                    // read.
                    response.close();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the system media store
     * indexes the new picture.
     */
    private void updateAlbum(String picturePath) {
        File file = new File(picturePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
    }

    /**
     *
     * 写入文件
     *
     * @param fileContent
     *            内容
     * @param fileFullPath
     *            文件路径+文件名+后缀
     * @return 是否写入成功
     */
    private boolean writeTxtToFile(byte[] fileContent, String fileFullPath) {
        // Try-with-resources closes the stream on both paths. Any exception, such as a missing
        // folder or null content, turns into false.
        try (FileOutputStream out = new FileOutputStream(fileFullPath)) {
            out.write(fileContent);
            return true;
        } catch (Exception e) {
            return false;
        }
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

    /**
     * PublishSuccess reloads the page with the stored coordinates rather than a new fix. For a
     * non-empty id, RefreshRecord runs the page's knowledgeRefresh(id) through a Handler post,
     * after this dispatch returns.
     */
    @Override
    protected void receiveEvent(Event event) {
        switch (event.getCode()){
            case EventCode.PublishSuccess:
                loadWebView();
                break;
            case EventCode.RefreshRecord:
                final String id = (String) event.getData();
                if (!TextUtils.isEmpty(id))
                {
                    new Handler().post(new Runnable() {
                        public void run() {
                            mWebview.loadUrl("javascript:knowledgeRefresh('"+id+"')");
                        }
                    });
                }
                break;
        }
    }

    /**
     * The first non-null fix is saved, signalled with what 1 and followed by stopping the client,
     * so location triggers the page load once.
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
