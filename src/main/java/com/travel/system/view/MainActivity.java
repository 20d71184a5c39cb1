/*
 * Hosts the five-tab home screen: a pager of five fragments, each paired with a tab button, whose
 * alpha and scale cross-fade while pages scroll. A click on the upload tab opens a popup offering
 * picture or video publishing instead of selecting a page. Events from the bus switch to the
 * record tab after a publish, open the upload popup on ShareNow, and show or hide red count badges
 * on both user buttons. With a stored user id, a polling service starts, and a click on the user
 * tab asks the server for the current count.
 */
package com.travel.system.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.readystatesoftware.viewbadger.BadgeView;
import com.travel.system.R;
import com.travel.system.adapter.FragmentAdapter;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.fragment.EmptyFragment;
import com.travel.system.fragment.MyFragment;
import com.travel.system.fragment.NewsBagFragment;
import com.travel.system.fragment.RecordFragment;
import com.travel.system.fragment.YouFragment;
import com.travel.system.services.MessageService;
import com.travel.system.services.RequestCallBack;
import com.travel.system.services.RequestVo;
import com.travel.system.services.XutilsService;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.MDFonts;
import com.travel.system.util.MDFontsUtils;
import com.travel.system.util.PollingUtils;
import com.travel.system.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    NoScrollViewPager fragmentViewPager;
    List<Fragment> fragmentList;
    FragmentAdapter fragmentAdapter;
    //下面的Button
    Button areaBtn,recordBtn,youBtn,uploadBtn,userBtn;
    /**
     * Each tab has a "true" and a "false" button with the same text. Only the true ones get click
     * listeners and are faded by changAlpha.
     */
    Button areaFalseBtn,recordFalseBtn,youFalseBtn,uploadFalseBtn,userFalseBtn;

    /**
     * Holds the five true buttons in pager order: area, record, upload, you, user. Index i here
     * must match index i in fragmentList.
     */
    List<Button> tabButtonList;

    XutilsService xutilsService;
    JsonParser parser;
    /**
     * Badges on the user tab's true and false buttons. receiveEvent always updates both together.
     */
    BadgeView badgeView;
    BadgeView badgeView2;
    /**
     * Read from shared preferences with "" as the default. Empty means no polling in initView and
     * no request in getMessage.
     */
    String userId;

    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }
    @Override
    protected void initData() {
        super.initData();
        fragmentList = new ArrayList<>();
        tabButtonList = new ArrayList<>();
        parser = new JsonParser();
        xutilsService = new XutilsService();
        userId = (String) SharedPreferencesUtils.getParam(this,"userId","");

    }
    @Override
    protected void initView() {
        // Order matters: both lists must be filled before the adapter is set and before
        // changAlpha(0) walks them.
        initFragment();
        initButton();
        initFragmentAdapter();
        // Shows tab 0 and hides the other four. Fragment views not yet created are skipped.
        changAlpha(0);
        fragmentViewPager.setCurrentItem(0);

        userId = (String) SharedPreferencesUtils.getParam(this,"userId","");
        if(!TextUtils.isEmpty(userId)){
            //在首页开启信息提示服务
            startMessageService();
        }
    }
    private void startMessageService() {
        //启动循环查询服务
        PollingUtils.startPollingService(this, SystemClock.elapsedRealtime(), 30, MessageService.class,
                MessageService.Action);
    }
    private void initButton() {
        areaBtn = findViewById(R.id.area_btn_true);
        areaFalseBtn = findViewById(R.id.area_btn_false);
        areaBtn.setOnClickListener( this);
        recordBtn = findViewById(R.id.record_btn_true);
        recordFalseBtn = findViewById(R.id.record_btn_false);
        recordBtn.setOnClickListener( this);
        uploadBtn = findViewById(R.id.upload_btn_true);
        uploadFalseBtn = findViewById(R.id.upload_btn_false);
        uploadBtn.setOnClickListener( this);
        userBtn = findViewById(R.id.user_btn_true);
        userFalseBtn = findViewById(R.id.user_btn_false);
        userBtn.setOnClickListener( this);
        youBtn = findViewById(R.id.you_btn_true);
        youFalseBtn = findViewById(R.id.you_btn_false);
        youBtn.setOnClickListener( this);
        areaBtn.setText(MDFonts.Area);
        recordBtn.setText(MDFonts.Record);
        uploadBtn.setText(MDFonts.Uplaod);
        userBtn.setText(MDFonts.User);
        youBtn.setText(MDFonts.Partner);
        areaFalseBtn.setText(MDFonts.Area);
        recordFalseBtn.setText(MDFonts.Record);
        uploadFalseBtn.setText(MDFonts.Uplaod);
        userFalseBtn.setText(MDFonts.User);
        youFalseBtn.setText(MDFonts.Partner);

        MDFontsUtils.setOcticons(new Button[]{areaBtn,recordBtn,uploadBtn,userBtn
                ,areaFalseBtn,recordFalseBtn,uploadFalseBtn,userFalseBtn,youBtn,youFalseBtn});
        // Added in pager order, not in the order the buttons were looked up above, so the upload
        // button sits at index 2.
        tabButtonList.add(areaBtn);
        tabButtonList.add(recordBtn);
        tabButtonList.add(uploadBtn);
        tabButtonList.add(youBtn);
        tabButtonList.add(userBtn);

        badgeView = new BadgeView(MainActivity.this,userBtn);
        badgeView2 = new BadgeView(MainActivity.this,userFalseBtn);
    }
    private void initFragment() {
        fragmentList.add(new NewsBagFragment());
        fragmentList.add(new RecordFragment());
        // Page 2 is an EmptyFragment. The upload tab's click opens the popup instead of selecting
        // it, but scrolling can still pass through it.
        fragmentList.add(new EmptyFragment());
        fragmentList.add(new YouFragment());
        fragmentList.add(new MyFragment());
        fragmentViewPager = findViewById(R.id.m_main_viewpager);
    }
    private void initFragmentAdapter() {
        fragmentAdapter =new FragmentAdapter(getSupportFragmentManager(),fragmentList);
        fragmentViewPager.setAdapter(fragmentAdapter);
        fragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a drag. position is the left page, and positionOffset
                // runs from 0 to 1 toward the next page.
                changAlpha(position,positionOffset);
            }
            @Override
            public void onPageSelected(int position) {
                // Once a page settles, every tab snaps to fully shown or fully hidden.
                changAlpha(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.OnClickListener(v);
        switch (v.getId()){
            case R.id.area_btn_true:
                // false skips the smooth scroll, so the pager jumps straight to the page without a
                // drag-style cross-fade.
                fragmentViewPager.setCurrentItem(0,false);
                break;
            case R.id.record_btn_true:
                fragmentViewPager.setCurrentItem(1,false);
                break;
            case R.id.you_btn_true:
                fragmentViewPager.setCurrentItem(3,false);
                break;
            case R.id.user_btn_true:
                // Any exception from starting the count request is swallowed, so the switch to
                // page 4 below still happens.
                try {
                    getMessage();
                }catch (Exception ex){
                }
                fragmentViewPager.setCurrentItem(4,false);
                break;
            case R.id.upload_btn_true:
                // The upload click never changes the pager's page.
                showPopWindow();
                changAlpha(2,0);
                break;

            /************************上传方式的布局********************/
            case R.id.ll_picture:
                // The popup's rows have this activity as their listener, set in initPopWindow, so
                // their clicks arrive in this same switch.
                toPublish(1);
                break;
            case R.id.ll_video:
                toPublish(2);
                break;
            case R.id.ll_cancel:
                dismissPopwindow();
                break;
        }
    }
    /**
     * key 1 opens PublishPictureActivity and any other value opens PublishVideoActivity. The popup
     * is closed right after.
     */
    private void toPublish(int key){
        ActivitySwtich.GetInstance().GotoActivity(MainActivity.this,key==1?PublishPictureActivity.class:PublishVideoActivity.class);
        dismissPopwindow();
    }
    /**
     * Sets the chosen tab's button and fragment view to alpha 1 and scale 1, and every other tab
     * to alpha 0 and scale 0. It walks tabButtonList but also indexes fragmentList, so both lists
     * must be the same length.
     */
    private void changAlpha(int postion){
        for(int i = 0 ; i < tabButtonList.size(); i++)
        {
            if(i == postion)
            {
                tabButtonList.get(i).setAlpha(1f);
                if(fragmentList.get(i).getView() != null){
                    fragmentList.get(i).getView().setAlpha(1f);
                    fragmentList.get(i).getView().setScaleX(1f);
                    fragmentList.get(i).getView().setScaleY(1f);
                }


            }
            else
            {
                tabButtonList.get(i).setAlpha(0f);
                if(fragmentList.get(i).getView() != null){
                    fragmentList.get(i).getView().setAlpha(0f);
                    fragmentList.get(i).getView().setScaleX(0f);
                    fragmentList.get(i).getView().setScaleY(0f);
                }

            }
        }
    }
    //左右滑动的过程中，改变各个选项图标的透明度，0表示全透明，1表示完全不透明
    //并且修改各个fragment透明和缩放倍数
    private void changAlpha(int pos,float posOffset){
        int nextIndex = pos+1;
        // Nothing changes at offset 0, when the page is at rest. It also skips from the last page,
        // where nextIndex 5 would be past the five tabs.
        if(!(posOffset <= 0 || nextIndex > 4)){
            Button nextButton = tabButtonList.get(nextIndex);
            Button curentButton = tabButtonList.get(pos);
            if(nextButton == null || curentButton == null){
                return;
            }

            View nextView = fragmentList.get(nextIndex).getView();
            View curentView = fragmentList.get(pos).getView();
            // The adapter may not have created a fragment's view yet. That frame of the fade is
            // then skipped.
            if(nextView == null || curentView == null){
                return;
            }

            nextButton.setAlpha(posOffset);
            curentButton.setAlpha(1-posOffset);

            nextView.setAlpha(posOffset);
            curentView.setAlpha(1-posOffset);
            // The incoming page grows from 0.5 toward 1 while the outgoing one shrinks from 1
            // toward 0.5.
            nextView.setScaleX(0.5f + posOffset/2);
            nextView.setScaleY(0.5f + posOffset/2);
            curentView.setScaleX(1 - posOffset/2);
            curentView.setScaleY(1 - posOffset/2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen cannot be left with it. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键，不关闭程序
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    PopupWindow popWindow;
    View popWindowView;

    /**
     * Each call inflates a new layout and popup, replacing the fields rather than reusing the
     * previous instance.
     */
    private void showPopWindow(){
        initPopWindow();
        popWindow.showAtLocation(contextView, Gravity.CENTER,0,0);
    }
    private  void initPopWindow(){

        popWindowView = getLayoutInflater().inflate(R.layout.bottom_popwindow, new LinearLayout(MainActivity.this), false);
        popWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        //弹出框获得焦点
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A fully transparent background, so across the full-screen popup only the inflated
        // layout's own drawing shows.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        //初始化View
        popWindowView.findViewById(R.id.ll_picture).setOnClickListener( this);
        popWindowView.findViewById(R.id.ll_video).setOnClickListener( this);
        popWindowView.findViewById(R.id.ll_cancel).setOnClickListener( this);
    }
    private void dismissPopwindow(){
        // Does nothing when no popup was ever created or it is already closed.
        if( popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open popup when the activity is destroyed.
        dismissPopwindow();
    }
    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        switch (event.getCode()) {
            case EventCode.PublishSuccess:
                // Simulates a tap on the record tab, so onClick switches to page 1.
                recordBtn.performClick();
                break;

            case EventCode.ShareNow:
                // Simulates a tap on the upload tab, which opens the publish popup.
                uploadBtn.performClick();
                break;
            case EventCode.ExsitMessage:
                // The payload is a count string, such as the non-zero one posted by getMessage. It
                // is shown in red on both badges.
                String count = event.getData().toString();
                badgeView.setText(count);
                badgeView.setTextSize(12);
                badgeView.setBadgeBackgroundColor(Color.RED);
                badgeView.show();

                badgeView2.setText(count);
                badgeView2.setTextSize(12);
                badgeView2.setBadgeBackgroundColor(Color.RED);
                badgeView2.show();
                break;
            case EventCode.DismissMessage:
                // Each badge is hidden only if it is currently shown.
                if(badgeView.isShown()){
                    badgeView.hide();
                }
                if(badgeView2.isShown()){
                    badgeView2.hide();
                }
                break;
        }
    }
    /**
     * Asks "share/GetPoint" for this user's count. No request is sent without a user id.
     */
    private void getMessage(){
        if(TextUtils.isEmpty(userId)){
            return;
        }
        HashMap<String, Object> requestDataMap = new HashMap<>();
        requestDataMap.put("userId",userId);
        RequestVo vo = new RequestVo("share/GetPoint", requestDataMap, 1);
        xutilsService.send(vo, new RequestCallBack() {
            @Override
            public void onResponse(String result) {
                // Example: the body {"isSucess":true,"data":3} posts ExsitMessage with "3", which
                // receiveEvent puts on both badges. An empty body, a false flag or data 0 posts
                // nothing.
                if(TextUtils.isEmpty(result)){
                    return;
                }
                JsonObject json = parser.parse(result).getAsJsonObject();
                boolean isSucess = json.get("isSucess").getAsBoolean();
                if(isSucess){
                    String count = ""+json.get("data").getAsInt();
                    if(!TextUtils.isEmpty(count) && !count.equals("0")){
                        EventBusUtil.sendEvent(new Event<String>(EventCode.ExsitMessage, count));
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }

        });

    }

}
