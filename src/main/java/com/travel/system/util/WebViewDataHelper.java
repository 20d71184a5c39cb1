/*
 * Serves WebView resources from local sources instead of the network. A map built once in the
 * constructor pairs full server URLs with asset paths. The URLs are BuildConfig.BaseServiceUrl
 * plus a css/, css/images/, css/images/share/ or js/ path. hasLocalResource followed by
 * getReplacedWebResourceResponse therefore serves bundled stylesheets, scripts and images. For
 * other images, hasLocalFile and getLocalResourceResponse read FileUtil's disk cache, and
 * submitLoadRequest queues a background download to fill it. Every lookup uses the exact URL
 * string.
 */
package com.travel.system.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.travel.system.common.BuildConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebViewDataHelper {
    private Context context;
    private Map<String, String> mMap;
    private FileUtil fileUtil;

    public WebViewDataHelper(Context context) {
        this.context = context;
        // The map must exist before initData fills it.
        mMap = new HashMap<>();
        initData();
        // FileUtil's constructor creates the cache folder, so the cache methods below work right
        // after construction.
        fileUtil = new FileUtil(context);
    }

    /**
     * 初始化Assets本地数据信息
     */
    private void initData() {
        // Keys are complete URL strings. For example, BaseServiceUrl + "css/aui.css" maps to the
        // asset "css/aui.css".
        String address = BuildConfig.BaseServiceUrl + "css/";
        mMap.put(address + "api.css", "css/api.css");
        mMap.put(address + "aui.css", "css/aui.css");
        mMap.put(address + "aui-flex.css", "css/aui-flex.css");
        mMap.put(address + "aui-pull-refresh.css", "css/aui-pull-refresh.css");
        mMap.put(address + "aui-skin.css", "css/aui-skin.css");
        mMap.put(address + "aui-skin-night.css", "css/aui-skin-night.css");
        mMap.put(address + "aui-slide.css", "css/aui-slide.css");
        mMap.put(address + "m_iconfont.css", "css/m_iconfont.css");
        mMap.put(address + "m_style.css", "css/m_style.css");
        mMap.put(address + "iscorllstyle.css", "css/iscorllstyle.css");
        mMap.put(address + "jquery.bxslider.css", "css/jquery.bxslider.css");
        mMap.put(address + "kkpager_orange.css", "css/kkpager_orange.css");
        mMap.put(address + "mescroll.css", "css/mescroll.css");

        // Image keys repeat the same folder layout under the assets' css/images directory.
        String imgPath = BuildConfig.BaseServiceUrl + "css/images/";
        mMap.put(imgPath + "404_bike_001.png", "css/images/404_bike_001.png");
        mMap.put(imgPath + "login_but01.png", "css/images/login_but01.png");
        mMap.put(imgPath + "login_but02.png", "css/images/login_but02.png");
        mMap.put(imgPath + "mobile-frame.png", "css/images/mobile-frame.png");
        mMap.put(imgPath + "user_portr003.png", "css/images/user_portr003.png");
        mMap.put(imgPath + "wx.png", "css/images/wx.png");
        mMap.put(imgPath + "wx-circle.png", "css/images/wx-circle.png");
        mMap.put(imgPath + "controls.png", "css/images/controls.png");
        mMap.put(imgPath + "loading.png", "css/images/loading.png");
        mMap.put(imgPath + "pull.png", "css/images/pull.png");
        mMap.put(imgPath + "play.png","css/images/play.png");

        mMap.put(imgPath + "start_page.gif", "css/images/start_page.gif");
        mMap.put(imgPath + "bx_loader.gif", "css/images/bx_loader.gif");

        String shareImagePath = BuildConfig.BaseServiceUrl + "css/images/share/";
        mMap.put(shareImagePath + "download.png","css/images/share/download.png");
        mMap.put(shareImagePath + "delete.png","css/images/share/delete.png");

        //js文件添加本地替换目录
        String jsPath = BuildConfig.BaseServiceUrl + "js/";
        // Server folder js/ corresponds to asset folder script/, so the key and value paths differ
        // here, unlike the css entries.
        String auiPath = jsPath + "aui/";
        mMap.put(auiPath + "api.js", "script/aui/api.js");
        mMap.put(auiPath + "aui-actionsheet.js", "script/aui/aui-actionsheet.js");
        mMap.put(auiPath + "aui-collapse.js", "script/aui/aui-collapse.js");
        mMap.put(auiPath + "aui-dialog.js", "script/aui/aui-dialog.js");
        mMap.put(auiPath + "aui-lazyload.js", "script/aui/aui-lazyload.js");
        mMap.put(auiPath + "aui-list-swipe.js", "script/aui/aui-list-swipe.js");
        mMap.put(auiPath + "aui-list-swipe-backup.js", "script/aui/aui-list-swipe-backup.js");
        mMap.put(auiPath + "aui-popup.js", "script/aui/aui-popup.js");
        mMap.put(auiPath + "aui-popup-new.js", "script/aui/aui-popup-new.js");
        mMap.put(auiPath + "aui-pull-refresh.js", "script/aui/aui-pull-refresh.js");
        mMap.put(auiPath + "aui-range.js","script/aui/aui-range.js");
        mMap.put(auiPath + "aui-scroll.js","script/aui/aui-scroll.js");
        mMap.put(auiPath + "aui-sharebox.js","script/aui/aui-sharebox.js");
        mMap.put(auiPath + "aui-skin.js","script/aui/aui-skin.js");
        mMap.put(auiPath + "aui-slide.js","script/aui/aui-slide.js");
        mMap.put(auiPath + "aui-tab.js", "script/aui/aui-tab.js");
        mMap.put(auiPath + "aui-toast.js","script/aui/aui-toast.js");
        mMap.put(auiPath + "collapse001.js","script/aui/collapse001.js");

        String dplayerPath = jsPath + "dplayer/";
        // A stylesheet under the js path. getMimeType still reports text/css because ".css" is
        // tested before ".js".
        mMap.put(dplayerPath + "DPlayer.min.css", "script/dplayer/DPlayer.min.css");
        mMap.put(dplayerPath + "DPlayer.min.js", "script/dplayer/DPlayer.min.js");
        mMap.put(dplayerPath + "hls.min.js", "script/dplayer/hls.min.js");
        mMap.put(dplayerPath + "jquery.min.js", "script/dplayer/jquery.min.js");

        mMap.put(jsPath + "clipic.min.js", "script/clipic.min.js");
        mMap.put(jsPath + "doT.js", "script/doT.js");
        mMap.put(jsPath + "jquery.min.js", "script/jquery.min.js");
        mMap.put(jsPath + "kkpager.min.js", "script/kkpager.min.js");
        mMap.put(jsPath + "site.js", "script/site.js");
        mMap.put(jsPath + "mescroll.js", "script/mescroll.js");
        mMap.put(jsPath + "iscroll.js", "script/iscroll.js");
        mMap.put(jsPath + "jquery.bxslider.js","script/jquery.bxslider.js");
    }

    /**
     * 判断字符传中的键是否存在
     *
     * @param url 资源路径
     */
    public boolean hasLocalResource(String url) {
        // Exact string match: a URL that adds a query string or fragment is not found.
        return mMap.containsKey(url);
    }

    /**
     * 返回替换之后响应流
     *
     * @param url 资源路径
     */
    public WebResourceResponse getReplacedWebResourceResponse(String url) {
        // An unmapped URL gives a null path, which the else branch turns into a null result.
        String path = mMap.get(url);
        InputStream is;
        if (!TextUtils.isEmpty(path)) {
            // An asset that cannot be opened also yields null rather than an exception.
            try {
                is = context.getApplicationContext().getAssets().open(path);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        String mimeType = getMimeType(url);
        // The opened stream passes into the response unread. The utf-8 charset is set even for
        // images.
        return new WebResourceResponse(mimeType, "utf-8", is);
    }

    /**
     * Tests substrings of the whole URL in order, and the first match wins. ".PNG" is uppercase,
     * so a lowercase ".png" URL gets image/png through the fallback, which returns the same type.
     * "jpg" is tested without a dot.
     */
    private String getMimeType(String ext) {
        String mimeType;
        if (ext.contains(".css")) {
            mimeType = "text/css";
        } else if (ext.contains("jpg")) {
            mimeType = "image/jpeg";
        } else if (ext.contains(".js")) {
            mimeType = "application/x-javascript";
        } else if (ext.contains(".gif")) {
            mimeType = "image/gif";
        } else if (ext.contains(".PNG")) {
            mimeType = "image/png";
        } else {
            mimeType = "image/png";
        }
        return mimeType;
    }

    // 判断网络图片是否已缓存
    public boolean hasLocalFile(String url) {
        // Only the final file counts; a leftover .part file has a different name and is ignored.
        String path = fileUtil.getFilePath(url);
        return fileUtil.hasExist(path);
    }

    public WebResourceResponse getLocalResourceResponse(String url) {
        // Reads the same path that FileUtil writes. A missing file makes the constructor throw,
        // and null is returned.
        String path = fileUtil.getFilePath(url);
        InputStream is;
        try {
            is = new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Always labelled image/jpeg, because FileUtil stores every image as JPEG.
        return new WebResourceResponse("image/jpeg", "utf-8", is);
    }

    /**
     * Doesn't consult hasLocalFile, so calling it again for a cached URL downloads the image
     * again.
     */
    public void submitLoadRequest(String url) {
        //submit到线程池中运行
        fileUtil.submitLoadRequest(url);
    }

}
