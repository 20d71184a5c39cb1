/*
 * Decides the first screen at start-up. Stored user name and password are read from shared
 * preferences. If both are present, a login request goes out through XutilsService; otherwise
 * IndexActivity opens at once. A successful login saves the returned user id, saves the
 * credentials again and opens SplashActivity. A rejected login, an unparsable reply or a failed
 * request opens IndexActivity, and this activity finishes itself on every path.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.travel.system.bean.AccountLoginModel;
import com.travel.system.bean.UserLoginInfo;
import com.travel.system.response.ResultApi;
import com.travel.system.services.RequestCallBack;
import com.travel.system.services.RequestVo;
import com.travel.system.services.XutilsService;
import com.travel.system.util.GsonUtil;
import com.travel.system.util.SharedPreferencesUtils;

import java.util.HashMap;

public class LaunchActivity extends AppCompatActivity {
    String userName;
    String password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "" defaults keep the cast to String valid when nothing is stored.
        userName = (String) SharedPreferencesUtils.getParam(LaunchActivity.this, "userName", "");
        password = (String) SharedPreferencesUtils.getParam(LaunchActivity.this, "password", "");
        // Both values must be non-empty, so the blanks written on logout or password reset lead
        // straight to IndexActivity.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            login();
        } else {
            ActivitySwtich.GetInstance().GotoActivity(LaunchActivity.this, IndexActivity.class);
            LaunchActivity.this.finish();
        }
    }

    private void login() {
        HashMap<String, Object> requestDataMap = new HashMap<>();
        // The account model is serialised to JSON and sent as the single map value.
        requestDataMap.put("", GsonUtil.GsonString(getAccountLoginModel()));
        RequestVo vo = new RequestVo("share/login", requestDataMap, 2);
        XutilsService xutilsService = new XutilsService();
        xutilsService.send(vo, new RequestCallBack() {
            @Override
            public void onResponse(String result) {
                ResultApi<UserLoginInfo> resultApi = GsonUtil.JsonToBean(result, UserLoginInfo.class);
                // A null resultApi, from a reply GsonUtil could not turn into a result, counts as
                // a failed login.
                if (resultApi != null && resultApi.isSucess()) {
                    // The user id is saved only when data is present; otherwise the previously
                    // stored id remains.
                    if (resultApi.getData() != null) {
                        SharedPreferencesUtils.setParam(LaunchActivity.this, "userId", resultApi.getData().getId());
                    }
                    SharedPreferencesUtils.setParam(LaunchActivity.this, "userName", userName);
                    SharedPreferencesUtils.setParam(LaunchActivity.this, "password", password);
                    ActivitySwtich.GetInstance().GotoActivity(LaunchActivity.this, SplashActivity.class);
                    LaunchActivity.this.finish();
                } else {
                    ActivitySwtich.GetInstance().GotoActivity(LaunchActivity.this, IndexActivity.class);
                    LaunchActivity.this.finish();
                }
            }

            // A failed request sends the user to IndexActivity, just as a rejected login does.
            @Override
            public void onFail(String msg) {
                ActivitySwtich.GetInstance().GotoActivity(LaunchActivity.this, IndexActivity.class);
                LaunchActivity.this.finish();
            }
        });
    }

    private AccountLoginModel getAccountLoginModel() {
        AccountLoginModel accountLogin = new AccountLoginModel();
        accountLogin.setMobile(userName);
        accountLogin.setPassword(password);
        return accountLogin;
    }
}
