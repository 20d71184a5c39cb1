/*
 * Publishes a travel-companion post made of a trip description, up to three images, an optional
 * date range and an optional map location. initData clears the shared-preference keys for dates
 * and map choice, and onResume reads them back each time the screen returns to the foreground, so
 * picks made on the date and map screens show up here. Tapping publish runs a 2.5-second
 * double-tap guard and then validContent before upload. upload builds a PartnerAddModel, sends it
 * URL-encoded in a header beside a multipart body of the image files, and reports back through
 * myHandler, which re-enables the button or shows an error on the main thread.
 */
package com.travel.system.view;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comix.overwatch.HiveProgressView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.travel.system.R;
import com.travel.system.common.BuildConfig;
import com.travel.system.adapter.FullyGridLayoutManager;
import com.travel.system.adapter.GridImageAdapter;
import com.travel.system.bean.PartnerAddModel;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//发布约伴
public class PublishYuebanActivity extends BaseActivity {
    LinearLayout ll_return, ll_publish;
    TextView txt_return, txt_temp_location, txt_date, txt_select_address;
    EditText edt_miaoshu;

    RecyclerView recyclerView;
    /**
     * Holds the media currently shown in the grid. onActivityResult replaces the whole list
     * object, so the adapter must be handed the new reference each time.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    HiveProgressView progressView;

    /**
     * miaoshu is filled by validContent just before upload. startTime, endTime and address come
     * from preferences in onResume, and receiveEvent can blank the two times.
     */
    String miaoshu, startTime, endTime, address;
    /**
     * Coordinates picked on the map, parsed in onResume. A value of 0, from an empty or unparsable
     * preference, means no map choice.
     */
    double longitude, latitude;
    /**
     * Device location taken once in initData; upload uses it only when no positive map coordinates
     * are set.
     */
    Location location;
    // 自定义图片的样式
    int themeId = R.style.picture_QQ_style;
    /**
     * Shared limit for the gallery's maxSelectNum and the adapter's setSelectMax, so the grid and
     * the picker agree on three images.
     */
    int maxNumber = 3;
    /**
     * Time of the last accepted publish tap in epoch milliseconds; 0 means no tap has been
     * accepted yet.
     */
    private long lastClickTime;

    @Override
    protected int bindLayout() {
        return R.layout.publish_yue_ban;
    }

    @Override
    protected void initData() {
        super.initData();
        // Stays null if no location is available, which pushes upload down to the BuildConfig
        // coordinates.
        location = getLocation();
        //清空数据
        SharedPreferencesUtils.setParam(this, "dateIn", "");
        SharedPreferencesUtils.setParam(this, "dateOut", "");
        SharedPreferencesUtils.setParam(this, "baiduAddress", "");
        SharedPreferencesUtils.setParam(this, "baiduLatitude", "");
        SharedPreferencesUtils.setParam(this, "baidulongitude", "");
    }

    @Override
    protected void initView() {
        txt_return = findViewById(R.id.txt_return);
        txt_return.setText(MDFonts.Return);
        txt_temp_location = findViewById(R.id.txt_temp_location);
        txt_temp_location.setText(MDFonts.Location);
        //填充字体
        MDFontsUtils.setOcticons(txt_return, txt_temp_location);
        ll_return = findViewById(R.id.ll_return);
        ll_return.setOnClickListener(this);
        edt_miaoshu = findViewById(R.id.edt_miaoshu);
        ll_publish = findViewById(R.id.ll_publish);
        ll_publish.setOnClickListener(this);

        txt_date = findViewById(R.id.txt_date);
        txt_select_address = findViewById(R.id.txt_select_address);
        findViewById(R.id.rl_date).setOnClickListener(this);
        findViewById(R.id.rl_add_location).setOnClickListener(this);
        progressView = findViewById(R.id.hive_progress);

        initGridView();
    }

    private void initGridView() {
        recyclerView = findViewById(R.id.recycler);
        // Three-column vertical grid that matches imageSpanCount(3) in the gallery config.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter's add tile calls onAddPicClickListener, which opens the gallery.
        gridImageAdapter = new GridImageAdapter(this, onAddPicClickListener);
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(maxNumber);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against a tap on an empty list before get(position) is called.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // Maps the stored MIME string to 1, 2 or 3, which pick the preview kind below.
                    // Any other value opens no preview.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(PublishYuebanActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PublishYuebanActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PublishYuebanActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current list and grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The gallery was opened with selectionMedia(selectList), so the result is the
                    // full new selection, not just the newly added items.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Log.i("travel", "压缩---->" + media.getCompressPath());
                    }
                    // Needed because selectList now points to a new list, and the adapter still
                    // holds the old one.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /*点击添加图片跳转*/
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Only images are offered, between 1 and maxNumber of them. Compression is on, and
            // upload reads getCompressPath from each result.
            PictureSelector.create(PublishYuebanActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(themeId)//风格
                    .maxSelectNum(maxNumber)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(3)//每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)//多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(selectList)// 是否传入已选图片
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(70)// 裁剪压缩质量
                    .minimumCompressSize(100)// 图片小于多少kb不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    @Override
    public void onClick(View view) {
        // The base class gets the click first, before this screen's own ids are handled.
        super.OnClickListener(view);
        switch (view.getId()) {
            case R.id.ll_return:
                finish();
                break;
            case R.id.rl_add_location:
                ActivitySwtich.GetInstance().GotoActivity(this, MapActivity.class);
                break;
            case R.id.rl_date:
                ActivitySwtich.GetInstance().GotoActivity(this, DateActivity.class);
                break;
            case R.id.ll_publish:
                //处理快速点击
                long curClickTime = System.currentTimeMillis();
                // Taps within 2500 ms of the last accepted one are dropped. For example, an
                // accepted tap at 1000 followed by one at 3000 gives a gap of 2000 < 2500, so the
                // second tap is ignored.
                if (lastClickTime != 0 && (curClickTime - lastClickTime) < 2500L) {
                    return;

                }
                // The time is recorded before validation, so a tap that fails validation still
                // blocks taps for the next 2.5 seconds.
                lastClickTime = curClickTime;
                //验证
                if (!validContent()) {
                    return;
                }
                //防止重复点击
                ll_publish.setClickable(false);
                progressView.setVisibility(View.VISIBLE);
                upload();
                break;
            default:
                break;
        }
    }

    //验证
    private boolean validContent() {
        // Trimmed, so a description of only spaces counts as empty.
        miaoshu = edt_miaoshu.getText().toString().trim();
        if (TextUtils.isEmpty(miaoshu)) {
            ToastMessage("请尽量描述清你的行程,方便其他小伙伴和你联系");
            return false;
        }
        // At least one image is required, which matches minSelectNum(1) in the picker.
        if (selectList == null || selectList.size() == 0) {
            ToastMessage("选择分享图片");
            return false;
        }
        return true;
    }

    private void upload() {
        final int imageCount = selectList.size();
        PartnerAddModel partnerAddModel = new PartnerAddModel();
        List<String> sortFile = new ArrayList<>();
        String userId = (String) SharedPreferencesUtils.getParam(this, "userId", "");
        partnerAddModel.setUserId(userId);
        partnerAddModel.setUserName((String) SharedPreferencesUtils.getParam(this, "userName", ""));
        partnerAddModel.setStartTime(startTime);
        partnerAddModel.setEndTime(endTime);
        partnerAddModel.setMemo(miaoshu);
        partnerAddModel.setRegion(address);
        // Coordinates are chosen in this order: map pick if both are positive, then device
        // location, then the BuildConfig defaults.
        if (longitude > 0 && latitude > 0) {
            partnerAddModel.setLatitude(latitude);
            partnerAddModel.setLongitude(longitude);
        } else if (location != null) {
            partnerAddModel.setLatitude(location.getLatitude());
            partnerAddModel.setLongitude(location.getLongitude());
        } else {
            partnerAddModel.setLatitude(BuildConfig.Latitude);
            partnerAddModel.setLongitude(BuildConfig.Longitude);
        }
        //纬度+经纬度排序
        partnerAddModel.setLatLongSum(partnerAddModel.getLatitude() + partnerAddModel.getLongitude());
        //http
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        for (int i = 0; i < imageCount; i++) {
            // Reads the compressed copy, not the original path, for each picked image.
            String path = selectList.get(i).getCompressPath();
            File file = new File(path);
            // Every image goes in a form part named "files" and is labelled image/png whatever its
            // real format.
            multiBuilder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
            // File names are kept in selection order so the model records the order of the
            // uploaded parts.
            sortFile.add(file.getName());
        }
        partnerAddModel.setSortFile(sortFile);
        multiBuilder.setType(MultipartBody.FORM);
        String header = null;
        try {
            // The model is sent as URL-encoded UTF-8 JSON in the "kdata" header, not in the body.
            header = URLEncoder.encode(GsonUtil.GsonString(partnerAddModel), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody multiBody = multiBuilder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(BuildConfig.BaseServiceApi + "share/AddPartner")
                .post(multiBody)
                .addHeader("kdata", header)
                .build();
        final Call call = okHttpClient.newCall(request);
        // The callback runs on an OkHttp worker thread, so UI changes go through sendMessage and
        // myHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    call.cancel();
                    // Posts 2 and then 1: the button is enabled again, then the error toast shows
                    // and the spinner hides.
                    sendMessage(2);
                    //恢复按钮并提示错误
                    sendMessage(1);
                } catch (Exception e2) {

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Sent first, so the button is re-enabled whatever the response holds.
                    sendMessage(2);
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        sendMessage(1);
                        return;
                    }
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(result).getAsJsonObject();
                    // The server reply must be a JSON object with a boolean "isSucess" field. A
                    // missing field or non-JSON text throws, and the catch shows the error.
                    boolean isSucess = jsonObject.get("isSucess").getAsBoolean();
                    if (isSucess) {
                        // Tells other screens listening on the event bus that a post was
                        // published, then closes this screen.
                        EventBusUtil.sendEvent(new Event<String>(EventCode.PublishYueBanSuccess, null));
                        finish();
                    } else {
                        sendMessage(1);
                    }
                } catch (Exception e) {
                    sendMessage(1);
                }
            }
        });
    }

    /**
     * Runs on the main thread. what=1 shows the busy toast and hides the spinner; what=2 makes
     * publish clickable again.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
    GridImageAdapter gridImageAdapter;

    /**
     * Lets the network thread hand UI work to myHandler by code.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        myHandler.sendMessage(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of closing this screen. The default
        // handling applies only if that move fails.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.moveTaskToBack(false)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //时间选取
        startTime = (String) SharedPreferencesUtils.getParam(this, "dateIn", "");
        endTime = (String) SharedPreferencesUtils.getParam(this, "dateOut", "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            txt_date.setText(startTime + "   至   " + endTime);
        }
        //地图地址选择
        address = (String) SharedPreferencesUtils.getParam(this, "baiduAddress", "");
        // Shown even when empty, since initData blanked the key.
        txt_select_address.setText(address);
        txt_select_address.setVisibility(View.VISIBLE);

        String tempLatitude = (String) SharedPreferencesUtils.getParam(this, "baiduLatitude", "");
        // An empty value keeps the current latitude, and a bad number resets it to 0, which makes
        // upload fall back.
        if (!TextUtils.isEmpty(tempLatitude)) {
            try {
                latitude = Double.parseDouble(tempLatitude);
            } catch (Exception e) {
                latitude = 0;
            }
        }
        String tempLongitude = (String) SharedPreferencesUtils.getParam(this, "baidulongitude", "");
        if (!TextUtils.isEmpty(tempLongitude)) {
            try {
                longitude = Double.parseDouble(tempLongitude);
            } catch (Exception e) {
                longitude = 0;
            }
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        // A DaiDing event clears the chosen dates and shows a "to be decided" label.
        if (event.getCode() == EventCode.DaiDing) {
            startTime = "";
            endTime = "";
            txt_date.setText("--待定--");
        }
    }
}
