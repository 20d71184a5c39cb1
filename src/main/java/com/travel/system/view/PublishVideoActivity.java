/*
 * Lets the user write a text, pick one video and optionally choose a scenic area, then posts them
 * to the server as one multipart upload. On start it fetches the area list from "share/getList"
 * and builds a popup list from it. The video grid adapter shows selectList, which the picker
 * result in onActivityResult replaces. Publishing runs validContent and then upload, which sends
 * the video as a form part and the post metadata as URL-encoded JSON in the "kdata" header. The
 * OkHttp callbacks run off the main thread, so they post numbered messages to myHandler to change
 * views; on success a PublishSuccess event is sent and the activity finishes.
 */
package com.travel.system.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.comix.overwatch.HiveProgressView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.adapter.BaseRecyclerAdapter;
import com.travel.system.adapter.FullyGridLayoutManager;
import com.travel.system.adapter.GridImageAdapter;
import com.travel.system.adapter.RecyclerViewHolder;
import com.travel.system.bean.KnowledgeAddModel;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.response.Area;
import com.travel.system.services.RequestCallBack;
import com.travel.system.services.RequestVo;
import com.travel.system.services.XutilsService;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.GsonUtil;
import com.travel.system.util.MDFonts;
import com.travel.system.util.MDFontsUtils;
import com.travel.system.util.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PublishVideoActivity extends BaseActivity {

    RecyclerView recyclerView;
    GridImageAdapter gridImageAdapter;
    /**
     * Shared with gridImageAdapter; onActivityResult swaps in the picker's list, so the adapter
     * must be handed the new reference each time.
     */
    List<LocalMedia> selectList = new ArrayList<>();

    EditText edt_content;
    TextView txt_return,txt_location;
    LinearLayout ll_return,ll_publish;
    String content;
    int themeId = R.style.picture_QQ_style;
    /**
     * Caps both the grid slots and the picker selection at one, which is why upload reads only
     * index 0.
     */
    int maxNumber = 1;
    HiveProgressView progressView;
    List<Area> areas = new ArrayList<>();
    PopupWindow popWindow;
    View popWindowView;
    BaseRecyclerAdapter areaAdapter;
    /**
     * Stays null until the user taps an area row; upload then sends an empty scenery name.
     */
    Area selectArea;
    /**
     * Zero means publish has not been tapped yet, so the first tap is never throttled.
     */
    private long lastClickTime;

    /**
     * May be null; upload then falls back to the BuildConfig latitude and longitude.
     */
    Location location;

    @Override
    protected int bindLayout() {
        return R.layout.publish;
    }

    @Override
    protected void initView() {
        txt_return = findViewById(R.id.txt_return);
        txt_return.setText(MDFonts.Return);
        MDFontsUtils.setOcticons(txt_return);

        txt_location = findViewById(R.id.txt_location);

        ll_return = findViewById(R.id.ll_return);
        ll_return.setOnClickListener(this);
        edt_content = findViewById(R.id.edt_content);

        ll_publish = findViewById(R.id.ll_publish);
        ll_publish.setOnClickListener(this);

        findViewById(R.id.rl_area).setOnClickListener(this);

        progressView = findViewById(R.id.hive_progress);

        initGridView();

        // Asynchronous: the area popup is built only when the response arrives, so an early tap on
        // the area row shows an empty list.
        getArea();

        location = getLocation();
    }

    /**
     * 获取景点
     */
    private void getArea(){
        // No parameters are sent; the whole list comes back in one response.
        HashMap<String, Object> requestDataMap = new HashMap<>();
        RequestVo vo = new RequestVo("share/getList", requestDataMap, 1);

        XutilsService xutilsService = new XutilsService();
        xutilsService.send(vo, new RequestCallBack() {
            @Override
            public void onResponse(String str) {
                if(TextUtils.isEmpty(str))
                    return;
                // Expects an object whose "data" member maps area id to name, e.g.
                // {"data":{"3":"Lake"}} yields one Area with id "3" and name "Lake"; a missing
                // "data" ends the callback with no areas.
                JsonObject jsonObject = new JsonParser().parse(str).getAsJsonObject();
                JsonObject data = jsonObject.getAsJsonObject("data");
                if(data == null)
                    return;
                for (Map.Entry<String, JsonElement> entry: data.entrySet()) {
                    Area area = new Area();
                    area.setId(entry.getKey());
                    area.setName(entry.getValue().getAsString());
                    // Entries are only appended and the list is never cleared; getArea runs once,
                    // from initView.
                    areas.add(area);
                }

                // Built after the list is filled so the adapter sees every area.
                initPopWindow();
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    private void initGridView() {
        recyclerView = findViewById(R.id.recycler);
        // Three columns, matching the picker's imageSpanCount.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        gridImageAdapter = new GridImageAdapter(this, onAddPicClickListener);
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(maxNumber);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The add-button cell is handled by onAddPicClickListener, so this only previews
                // picked items.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // The cases follow the preview comments: 1 image, 2 video, 3 audio; any other
                    // value does nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(PublishVideoActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PublishVideoActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PublishVideoActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 添加视频
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            // Video only, single selection, clips of 1 to 10 seconds and camera recording capped
            // at 10 seconds; the current selectList is passed in so it shows as preselected, and
            // the result comes back through onActivityResult with CHOOSE_REQUEST.
            PictureSelector.create(PublishVideoActivity.this)
                    .openGallery(PictureMimeType.ofVideo())
                    .theme(themeId)
                    .maxSelectNum(maxNumber)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .isCamera(true)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .openClickSound(false)
                    .selectionMedia(selectList)
                    .videoMaxSecond(10)
                    .videoMinSecond(1)
                    .cropCompressQuality(70)
                    .minimumCompressSize(100)
                    .videoQuality(0)
                    .recordVideoSecond(10)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Replaces the field rather than filling the old list, so the adapter is given
                    // the new list before it is told to redraw.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Log.i("travel", "压缩---->" + media.getCompressPath());
                    }
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        super.OnClickListener(view);
        switch (view.getId()){
            case R.id.ll_return:
                finish();
                break;
            case R.id.rl_area:
                showPopWindow();
                break;
            case R.id.ll_publish:
                long curClickTime = System.currentTimeMillis();
                // E.g. taps at 1000 ms and 3000 ms: the gap of 2000 is under 2500, so the second
                // tap returns without moving lastClickTime, and a tap at 3600 passes. The time is
                // stored before validation, so a tap that fails validation still starts the
                // window.
                if (lastClickTime != 0 && (curClickTime - lastClickTime) < 2500){ // 2.5秒内不能连击
                    return;
                }
                lastClickTime = curClickTime;

                if(!validContent())
                    break;
                // Stays unclickable until myHandler gets message 2 from either network callback.
                ll_publish.setClickable(false);
                progressView.setVisibility(View.VISIBLE);
                upload();
                break;
            default:
                break;
        }
    }

    private boolean validContent(){
        // Kept in the field because upload reads it as the memo.
        content = edt_content.getText().toString().trim();
        if(TextUtils.isEmpty(content)) {
            ToastMessage("输入分享内容");
            return false;
        }
        if(selectList == null || selectList.size() == 0){
            ToastMessage("选择分享视频");
            return false;
        }
        return true;
    }

    private void upload(){
        // Equals one while maxNumber is one.
        int imageCount = selectList.size();
        KnowledgeAddModel knowledgeAddModel = new KnowledgeAddModel();
        List<String> sortFile = new ArrayList<>();
        // Both user id and name default to an empty string when not saved in preferences.
        String userId = (String) SharedPreferencesUtils.getParam(this, "userId","");
        knowledgeAddModel.setUserId(userId);
        knowledgeAddModel.setMemo(content);
        knowledgeAddModel.setVideo(true);
        knowledgeAddModel.setImageCount(imageCount);
        knowledgeAddModel.setUserName((String)SharedPreferencesUtils.getParam(this,"userName",""));
        if(location != null){
            knowledgeAddModel.setLatitude(location.getLatitude());
            knowledgeAddModel.setLongitude(location.getLongitude());
        }else{
            knowledgeAddModel.setLatitude(BuildConfig.Latitude);
            knowledgeAddModel.setLongitude(BuildConfig.Longitude);
        }
        // Only the first selected item is sent, from its original path rather than its compressed
        // path, as the "files" part under its own file name.
        MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        LocalMedia localMedia = selectList.get(0);
        File file = new File(localMedia.getPath());
        multiBuilder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_MP4, file));
        sortFile.add(file.getName());
        knowledgeAddModel.setSortFile(sortFile);
        // Duration is in milliseconds and is cut to whole seconds, e.g. 9800 gives 9.
        knowledgeAddModel.setTime((int) (localMedia.getDuration() / 1000));
        knowledgeAddModel.setSceneryName(selectArea == null ? "" : selectArea.getName());
        multiBuilder.setType(MultipartBody.FORM);
        // Left null only if the encoding call throws; UTF-8 support is required of every Java
        // platform.
        String header = null;
        try {
            // The JSON is URL-encoded because OkHttp rejects header values with non-ASCII
            // characters, such as a Chinese memo.
            header = URLEncoder.encode(GsonUtil.GsonString(knowledgeAddModel), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody multiBody = multiBuilder.build();

        // A new client is built for each upload.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(BuildConfig.BaseServiceApi + "share/add")
                .post(multiBody)
                .addHeader("kdata", header)
                .build();
        Call call = okHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so views are changed only through sendMessage
        // and myHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // Message 2 re-enables the publish button and message 1 shows the error toast
                    // and hides the progress view.
                    call.cancel();
                    sendMessage(2);
                    sendMessage(1);
                }catch (Exception e1){

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The button is re-enabled as soon as any response arrives, before its body is
                    // read.
                    sendMessage(2);
                    String result = response.body().string();
                    if(TextUtils.isEmpty(result)) {
                        sendMessage(1);
                        return;
                    }
                    // A missing "isSucess" field or a body that is not a JSON object throws and
                    // lands in the catch, which reports failure.
                    boolean isSucess = new JsonParser().parse(result).getAsJsonObject().get("isSucess").getAsBoolean();
                    if(isSucess){
                        // On success the progress view is not hidden because the activity
                        // finishes.
                        EventBusUtil.sendEvent(new Event(EventCode.PublishSuccess,null));
                        finish();
                    }else
                        sendMessage(1);
                }catch (Exception e){
                    sendMessage(1);
                }
            }
        });
    }

    /**
     * Codes handled by myHandler: 1 reports failure and hides progress, 2 re-enables publish.
     */
    private void sendMessage(int flag) {
        Message message = new Message();
        message.what = flag;
        myHandler.sendMessage(message);
    }


    /**
     * Built during field setup on the thread that creates the activity, so handleMessage runs
     * there and may touch views.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastMessage("服务繁忙,请稍后再试");
                    progressView.setVisibility(View.GONE);
                    break;
                case 2:
                    ll_publish.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 景点选择窗口
     */
    private void showPopWindow() {
        // Rebuilds the window and adapter on every open, so the list reflects the current contents
        // of areas.
        initPopWindow();
        popWindow.showAtLocation(contextView, Gravity.CENTER, 0, 0);
    }

    private void initPopWindow() {
        // The throwaway parent lets the layout's own size parameters apply without attaching the
        // view.
        popWindowView = getLayoutInflater().inflate(R.layout.area_popwindow, new LinearLayout(this), false);
        // The popup fills the screen, so a tap on this backdrop closes it.
        popWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        // 创建PopupWindow实例
        popWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A transparent background lets outside touches and the back key close the window.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));

        initRecyclerView();
    }

    private void initRecyclerView(){
        // Reassigns the field that held the video grid; afterwards it refers to this popup list.
        recyclerView = popWindowView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        areaAdapter = new BaseRecyclerAdapter(this, areas) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.area_item;
            }

            @Override
            protected void bindData(RecyclerViewHolder recyclerViewHolder, int position, Object item) {
               recyclerViewHolder.setText(R.id.txt_area,areas.get(position).getName());

               LinearLayout ll_line = (LinearLayout) recyclerViewHolder.getView(R.id.ll_line);
               // Hides the divider under the last row, e.g. with three areas only position 2 has
               // none.
               ll_line.setVisibility( position == areas.size() - 1 ? View.GONE : View.VISIBLE);
            }
        };
        areaAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored for upload's scenery name and shown in the area row.
                selectArea = areas.get(position);
                txt_location.setText(selectArea.getName());

                dismissPopwindow();
            }
        });
        recyclerView.setAdapter(areaAdapter);
    }

    private void dismissPopwindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup so it is not left showing once the activity is destroyed.
        dismissPopwindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing; only if that fails
            // does default handling run. The on-screen return button finishes instead.
            if (moveTaskToBack(false)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
