/*
 * Base fragment that joins the event bus from onCreate to onDestroy when a subclass opts in. It
 * turns each bus Event into a receiveEvent call on the main thread. Every visibility hint is
 * recorded and followed by lazyLoad. The WebView is set up through the activity's shared helper.
 */
package com.travel.system.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.travel.system.event.Event;
import com.travel.system.util.EventBusUtil;
import com.travel.system.view.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected WebView mWebview;
    protected boolean isVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRegisterEventBus()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Runs when the fragment becomes visible and when it is hidden, and it can run before
        // onCreateView. lazyLoad should therefore check isVisible and rootView.
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void initWebView() {
        // rootView must already be set, because the WebView lookup runs against it.
        mWebview = BaseActivity.initWebView(rootView);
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

    public void ToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
