/*
 * Lets the user write a text, attach up to five gallery or camera images and pick a named area,
 * then uploads them as a multipart POST. On start it builds the image grid, requests the area list
 * (which builds a popup picker) and reads a location. Publishing checks the input, then sends the
 * compressed image files with a URL-encoded JSON header. OkHttp callbacks post codes to a Handler
 * that re-enables the button and shows errors on the thread that created the activity. A success
 * event is broadcast before the screen closes.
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PublishPictureActivity extends BaseActivity{
    RecyclerView recyclerView;
    /**
     * Current picked media; the grid adapter reads it and the picker gets it as the preselection,
     * so it is handed to the adapter again whenever it is replaced.
     */
    List<LocalMedia> selectList=new ArrayList<>();
    /**
     * Time of the last publish click that got past the debounce, in milliseconds; 0 means there
     * has been no such click yet.
     */
    private long lastClickTime;
    int themeId= R.style.picture_QQ_style;
    GridImageAdapter gridImageAdapter;
    /**
     * One limit shared by the grid's add slot and the picker, so the two always agree on how many
     * images fit.
     */
    int maxNumber=5;
    TextView txt_return,txt_location;
    LinearLayout ll_return,ll_publish;
    EditText edt_content;
    /**
     * May be null; upload then falls back to fixed coordinates from BuildConfig.
     */
    Location location;
    HiveProgressView progressView;
    /**
     * Trimmed post text, filled in by validContent and read by upload, so validation must run
     * first.
     */
    String content;

    @Override
    protected int bindLayout() {
        return R.layout.publish;
    }

    @Override
    protected void initView() {
        txt_return=findViewById(R.id.txt_return);
        txt_return.setText(MDFonts.Return);
        MDFontsUtils.setOcticons(txt_return);
        txt_location=findViewById(R.id.txt_location);


        ll_return=findViewById(R.id.ll_return);
        ll_return.setOnClickListener(this);
        edt_content=findViewById(R.id.edt_content);
        ll_publish=findViewById(R.id.ll_publish);
        ll_publish.setOnClickListener(this);
        progressView=findViewById(R.id.hive_progress);

        findViewById(R.id.rl_area).setOnClickListener(this);
        // The grid is built before the area request, whose response may arrive at any time after
        // this.
        initGridView();
        getArea();
        location=getLocation();
    }


    /**
     * Area choices filled from the server response; each entry becomes one row of the popup list.
     */
    List<Area> areas=new ArrayList<>();
    /**
     * Asks the server for the area list and turns each key/value pair of the response's data
     * object into an Area: the key is the id, the value is the name. For example
     * {"data":{"7":"Lake"}} gives one Area with id 7 and name Lake. Empty bodies and a missing
     * data object stop early, so no popup is built then. A failure is ignored.
     */
    private void getArea(){
        HashMap<String, Object> requestDataMap = new HashMap<>();
        RequestVo vo = new RequestVo("share/getList", requestDataMap, 1);
        new XutilsService().send(vo, new RequestCallBack() {
            @Override
            public void onResponse(String s) {
                if(TextUtils.isEmpty(s)){
                    return;
                }
                JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject().getAsJsonObject("data");
                if(jsonObject==null){
                    return;
                }
                for (Map.Entry<String,JsonElement>entry:jsonObject.entrySet()){
                    Area area=new Area();
                    area.setId(entry.getKey());
                    area.setName(entry.getValue().getAsString());
                    areas.add(area);
                }
                // Builds the popup only once the list is filled; showPopWindow rebuilds it again
                // on every tap.
                initPopWindow();
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Sets up a three-column grid bound to selectList, capped at maxNumber, whose tapped items
     * open the matching picker preview.
     */
    private void initGridView(){
        recyclerView=findViewById(R.id.recycler);
        FullyGridLayoutManager manager=new FullyGridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        gridImageAdapter=new GridImageAdapter(this, onAddPicClickListener);
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(maxNumber);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against a tap when nothing is selected, before indexing selectList by the
                // tapped position.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // Maps the stored picture type to the picker library's media-kind code, which
                    // picks the preview branch below; other codes do nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(PublishPictureActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PublishPictureActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PublishPictureActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }


    /**
     * Opens the picker when the grid's add slot is tapped; the result comes back through
     * onActivityResult under CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener=new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(PublishPictureActivity.this)//
                    .openGallery(PictureMimeType.ofImage())// 只选图片
                    .theme(themeId)// 主题样式设置
                    .maxSelectNum(maxNumber)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)// 同步true或异步false 压缩
                    .glideOverride(160, 160)// glide加载宽高
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(selectList)// 是否传入已选图片
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                    .cropCompressQuality(70)// 裁剪压缩质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
        }
    };


    /**
     * Only a successful CHOOSE_REQUEST is handled; a cancelled picker keeps the earlier selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Log.i("travel", "压缩---->" + media.getCompressPath());
                    }
                    // The adapter still holds the old list, so it must be given the new one before
                    // refreshing.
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
            case R.id.ll_publish:
                //防止重复点击
                long curClickTime = System.currentTimeMillis();
                if (lastClickTime != 0 && (curClickTime - lastClickTime) < 2500) {
                    return;
                } else {
                    lastClickTime = curClickTime;
                }
                if(!validContent()){
                    return;
                }
                // The button stays disabled until the Handler gets code 2 from a network callback.
                ll_publish.setClickable(false);
                progressView.setVisibility(View.VISIBLE);
                upload();
                break;
            case R.id.rl_area:
                showPopWindow();
                break;
        }
    }

    /**
     * Saves the trimmed text into content and rejects an empty text or an empty image list,
     * showing a toast for each case.
     */
    private boolean validContent(){
        content=edt_content.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            ToastMessage("输入分享内容");
            return false;
        }
        if(selectList==null||selectList.size()==0){
            ToastMessage("选择分享图片");
            return false;
        }
        return true;

    }

    /**
     * Builds the post model from the saved user id and name, the text, the image count and the
     * coordinates.
     */
    private void upload(){//初始化参数
        int imageCount=selectList.size();
        KnowledgeAddModel knowledgeAddModel=new KnowledgeAddModel();
        List<String> sortFile=new ArrayList<>();
        String userId=(String) SharedPreferencesUtils.getParam(this,"userId","");
        knowledgeAddModel.setUserId(userId);
        knowledgeAddModel.setMemo(content);
        knowledgeAddModel.setUserName((String) SharedPreferencesUtils.getParam(this,"userName",""));
        knowledgeAddModel.setVideo(false);
        knowledgeAddModel.setImageCount(imageCount);
        if(location!=null){
            knowledgeAddModel.setLatitude(location.getLatitude());
            knowledgeAddModel.setLongitude(location.getLongitude());
        }else {
            knowledgeAddModel.setLatitude(BuildConfig.Latitude);
            knowledgeAddModel.setLongitude(BuildConfig.Longitude);
        }

        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MultipartBody.Builder  multiBuilder = new MultipartBody.Builder();
        // Each image becomes a "files" part read from its compressed path. sortFile records the
        // file names in the same order, so the server can match the model to the parts.
        for(int i=0;i<imageCount;i++){
            String path=selectList.get(i).getCompressPath();
            File file=new File(path);
            multiBuilder.addFormDataPart("files",file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            sortFile.add(file.getName());
        }
        knowledgeAddModel.setSortFile(sortFile);
        // The chosen area's name, or an empty string when none was picked.
        knowledgeAddModel.setSceneryName(selectArea==null?"":selectArea.getName());

        multiBuilder.setType(MultipartBody.FORM);
        String header=null;
        try {
            // The model goes as URL-encoded UTF-8 JSON in the kdata header, not in the body; if
            // encoding throws, the header value stays null.
            header= URLEncoder.encode(GsonUtil.GsonString(knowledgeAddModel),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody multiBody=multiBuilder.build();
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder().url(BuildConfig.BaseServiceApi + "share/add").post(multiBody).addHeader("kdata",header).build();
        Call call=okHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every UI change goes through
        // sendMessage to myHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try{
                    call.cancel();
                    // Code 2 re-enables the button, then code 1 shows the busy toast and hides the
                    // progress view.
                    sendMessage(2);
                    sendMessage(1);
                    return;
                }catch (Exception e1){
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    // The button is re-enabled as soon as any response arrives. An empty body, a
                    // false isSucess, a missing field or a parse error all end in code 1.
                    sendMessage(2);
                    String result=response.body().string();
                    if(TextUtils.isEmpty(result)){
                        sendMessage(1);
                        return;
                    }
                    JsonObject jsonObject=new JsonParser().parse(result).getAsJsonObject();
                    boolean isSucess=jsonObject.get("isSucess").getAsBoolean();
                    if(isSucess){
                        // On success a PublishSuccess event is broadcast before the activity
                        // finishes; the progress view is left visible because the screen is
                        // closing.
                        EventBusUtil.sendEvent(new Event<String>(EventCode.PublishSuccess,null));
                        finish();
                        return;
                    }
                    sendMessage(1);
                }catch (Exception e){
                    sendMessage(1);
                }
            }
        });
    }

    /**
     * Created with no Looper argument in a field initializer, so it is tied to the thread that
     * creates the activity. Code 1 reports failure and hides the progress view; code 2 makes the
     * publish button clickable again.
     */
    Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    ToastMessage("服务繁忙,请稍后再试");
                    progressView.setVisibility(View.GONE);
                    break;
                case 2:
                    ll_publish.setClickable(true);
                    break;
            }
        }
    };


    /**
     * Wraps a code in a new Message so that background callbacks can reach myHandler.
     */
    private void sendMessage(int flag){
        Message message=new Message();
        message.what=flag;
        myHandler.sendMessage(message);
    }

    /**
     * The area last picked in the popup, or null; upload reads its name.
     */
    Area selectArea;
    /**
     * Rebuilds the popup from the current area list each time, then shows it centered over
     * contextView.
     */
    private void showPopWindow(){
        initPopWindow();
        popWindow.showAtLocation(contextView, Gravity.CENTER,0,0);
    }
    PopupWindow popWindow;
    View popWindowView;
    BaseRecyclerAdapter areaAdapter;
    /**
     * Inflates a full-screen popup whose root view closes it when tapped. It takes focus and
     * allows outside touches, and its background is a ColorDrawable with the value 0.
     */
    private void initPopWindow(){
        popWindowView=getLayoutInflater().inflate(R.layout.area_popwindow,new LinearLayout(this),false);
        popWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        popWindow=new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        initRecyclerView();

    }

    private void initRecyclerView(){
        // This points the recyclerView field at the popup's list, so it no longer refers to the
        // image grid.
        recyclerView=popWindowView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(areaAdapter);
        // Each row shows an area name; the divider view is hidden on the last row only.
        areaAdapter=new BaseRecyclerAdapter(this,areas) {
            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.area_item;
            }

            @Override
            protected void bindData(RecyclerViewHolder recyclerViewHolder, int position, Object item) {
                recyclerViewHolder.setText(R.id.txt_area,areas.get(position).getName());
                LinearLayout ll_line=(LinearLayout) recyclerViewHolder.getView(R.id.ll_line);
                ll_line.setVisibility(position==areas.size()-1?View.GONE:View.VISIBLE);
            }
        };
        areaAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the picked area, shows its name in txt_location and closes the popup.
                selectArea=areas.get(position);
                txt_location.setText(selectArea.getName());
                dismissPopwindow();
            }
        });
    }

    /**
     * popWindow stays null until the area list loads or the area row is tapped, hence the null
     * check.
     */
    private void dismissPopwindow(){
        if(popWindow!=null&&popWindow.isShowing()){
            popWindow.dismiss();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing so its window is not left attached after the
        // activity ends.
        dismissPopwindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background when this activity is its root; otherwise it
            // closes the screen as usual.
            if (moveTaskToBack(false)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
