/*
 * Hosts the user's own page in a WebView loaded from the server's user/my path and bridges it to
 * native screens. The page calls AndroidJs methods to publish, edit, and open the follow, fan,
 * message and detail screens. Event-bus events flow the other way: RefreshMy reloads the page and
 * DeleteInfo calls the page's Delete function. The user id is read from shared preferences once,
 * when the view is first built, and is passed to the follow and fan screens.
 */
package com.travel.system.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.SharedPreferencesUtils;
import com.travel.system.view.ActivitySwtich;
import com.travel.system.view.EditActivity;
import com.travel.system.view.FansActivity;
import com.travel.system.view.FollowActivity;
import com.travel.system.view.KnowledgeInfoActivity;
import com.travel.system.view.MessageActivity;
import com.travel.system.view.PartnerInfoActivity;

public class MyFragment extends BaseFragment{
    private boolean isPrepared;
    String userid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if ( rootView == null) {
            // The view is built only while rootView is null, so a recreated view reuses the same
            // page instead of loading it again.
            rootView = inflater.inflate(R.layout.webview, container, false);
            isPrepared=true;
            // Defaults to an empty string when no userId was saved, and is not re-read later, so a
            // login after this point leaves it unchanged here.
            userid = (String) SharedPreferencesUtils.getParam(getActivity(), "userId","");
            initView();
            lazyLoad();
        }
        return rootView;
    }


    private void initView(){
            initWebView();
            mWebview.addJavascriptInterface(new AndroidJs(), "AndroidJs");
            mWebview.loadUrl(BuildConfig.BaseServiceUrl+"user/my");

    }

    @Override
    protected void lazyLoad() {
        if(!isPrepared || !isVisible) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the page's UpdateHeader function on every resume, so the header can change after
        // returning from other screens without a reload.
        mWebview.loadUrl("javascript:UpdateHeader()");
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        switch (event.getCode()){
            case EventCode.RefreshMy:
                mWebview.reload();
                break;
            case EventCode.DeleteInfo:
                final String id = (String) event.getData();
                if (!TextUtils.isEmpty(id))
                {
                    // Posts the script call to a Handler on the current thread's looper, so it
                    // runs after this event dispatch returns rather than inside it.
                    new Handler().post(new Runnable() {
                        public void run() {
                            mWebview.loadUrl("javascript:Delete('"+id+"')");
                        }
                    });
                }
                break;
        }
    }

    public class AndroidJs{
        @JavascriptInterface
        public void Publish(){
            EventBusUtil.sendEvent(new Event(EventCode.ShareNow, null));
        }

        @JavascriptInterface
        public void Edit(){
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), EditActivity.class);
        }

        @JavascriptInterface
        public void Follow(){
            Bundle bundle = new Bundle();
            bundle.putString("userid",userid);
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), FollowActivity.class,bundle);
        }

        @JavascriptInterface
        public void Fans(){
            Bundle bundle = new Bundle();
            bundle.putString("userid",userid);
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), FansActivity.class, bundle);
        }

        @JavascriptInterface
        public void ShowMessage(){
            // Sends DismissMessage first, so listeners can clear the message prompt before
            // MessageActivity opens.
            EventBusUtil.sendEvent(new Event(EventCode.DismissMessage,null));
            ActivitySwtich.GetInstance().GotoActivity(getActivity(), MessageActivity.class);
        }

        @JavascriptInterface
        public void ShowKnowledgeInfo(String id){
            // Ignores an empty or null id and the literal text "null". Flag 1 is passed to
            // KnowledgeInfoActivity along with the id.
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putInt("flag", 1);
                ActivitySwtich.GetInstance().GotoActivity(getActivity(), KnowledgeInfoActivity.class, bundle);
            }
        }

        @JavascriptInterface
        public void ShowPartnerInfo(String id){
            if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("infoId", id);
                ActivitySwtich.GetInstance().GotoActivity(getActivity(), PartnerInfoActivity.class, bundle);
            }
        }
    }

}
