/*
 * Base screen whose onCreate inflates the bindLayout view, registers with ActivityManager, runs
 * initData and then initView, and joins the event bus last if the subclass opts in. onDestroy
 * reverses the registrations. Bus events arrive on the main thread and go to receiveEvent. It also
 * sets up WebViews, shows short toasts and looks up the last known location.
 */
package com.travel.system.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.travel.system.R;
import com.travel.system.event.Event;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.WebViewDataHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected View contextView;
    protected WebView mWebview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in contextView because initWebView finds the WebView through this root.
        contextView = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(contextView);
        ActivityManager.getInstance().addActivity(this);
        // initData runs before initView, so views can use the data it prepared. Both run before
        // the bus registration, so events posted during them are not received.
        initData();
        initView();
        if (isRegisterEventBus()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }
    }

    protected abstract int bindLayout();

    protected abstract void initView();

    protected void initData() {
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        receiveEvent(event);
    }

    protected void receiveEvent(Event event) {
    }

    protected void initWebView() {
        mWebview = initWebView(contextView);
    }

    /**
     * Sets up the layout's WebView: JavaScript and DOM storage on, the site's links kept inside the
     * view, and its css, js and pictures answered from local copies where there are any.
     */
    public static WebView initWebView(View root) {
        WebView webView = root.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // One helper per WebView, captured by the client and used for every request.
        final WebViewDataHelper dataHelper = new WebViewDataHelper(webView.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (dataHelper.hasLocalResource(url)) {
                    return dataHelper.getReplacedWebResourceResponse(url);
                }
                // A picture: an image file, or one that the site's ShowPicture pages send.
                if (url.contains("/ShowPicture/") || url.matches("(?i).+\\.(jpe?g|png|gif)(\\?.*)?")) {
                    // Examples that enter this branch: a.jpg?v=1 and b.PNG. c.webp and d.jpeg.html
                    // do not.
                    if (dataHelper.hasLocalFile(url)) {
                        return dataHelper.getLocalResourceResponse(url);
                    }
                    // Without a local copy the picture goes to submitLoadRequest, and null is
                    // still returned, so this load uses the network.
                    dataHelper.submitLoadRequest(url);
                }
                return null;
            }
        });
        return webView;
    }

    public void ToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The last known fix, GPS first, then network; null when there is none. */
    protected Location getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is asked only when GPS has no cached fix.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Empty hook that subclasses call first in their onClick.
     */
    protected void OnClickListener(View v) {
    }

    @Override
    public void onClick(View v) {
    }
}
