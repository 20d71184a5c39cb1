/*
 * Fetches a count for the stored user and broadcasts it on the event bus. On start, if the user id
 * read in onCreate is non-empty, a background thread sends one method-1 request to
 * "share/GetPoint". When the JSON reply has isSucess true and a nonzero data value, it posts an
 * ExsitMessage event carrying that count as text. onCreate must run before onStart because it sets
 * the parser, sender and user id that getData reads. Binding is not offered.
 */
package com.travel.system.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.SharedPreferencesUtils;

import java.util.HashMap;

public class MessageService extends Service{

    public static final  String Action="com.travel.system.services.messageservice";
    String userId;
    JsonParser parser;

    XutilsService xutilsService;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        parser = new JsonParser();
        xutilsService = new XutilsService();
        // A missing key falls back to the empty string, which stops onStart from starting any
        // thread.
        userId = (String)SharedPreferencesUtils.getParam(this, "userId", "");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            if (!TextUtils.isEmpty(userId)){
                // Each onStart starts a fresh thread that calls getData once; nothing repeats the
                // request afterwards.
                PollingThread pollingThread = new PollingThread();
                pollingThread.start();
            }
        }catch (Exception e){

        }
    }

    private void getData(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        RequestVo requestVo = new RequestVo("share/GetPoint", params, 1);
        xutilsService.send(requestVo, new RequestCallBack() {
            @Override
            public void onResponse(String data) {
                if (TextUtils.isEmpty(data)){
                    return;
                }
                // The reply is read as a JSON object with a boolean isSucess member and an integer
                // data member.
                JsonObject jsonObject = parser.parse(data).getAsJsonObject();
                boolean isSucess = jsonObject.get("isSucess").getAsBoolean();
                if (isSucess){
                    // The int-to-string conversion never yields an empty string, so only zero is
                    // filtered out. For example, data 3 becomes "3" and is sent.
                    String messageCount = jsonObject.get("data").getAsInt()+"";
                    if (!TextUtils.isEmpty(messageCount)&&!messageCount.equals("0")){
                        EventBusUtil.sendEvent(new Event<Object>(EventCode.ExsitMessage, messageCount));
                    }
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class  PollingThread extends Thread{
        @Override
        public void run() {
            getData();
        }
    }
}
