/*
 * Turns a RequestVo into a GET or a POST to the base URL plus the request path, sent through
 * x.http(). Both methods build their params from requestDataMap. They share one callback adapter
 * that passes the raw response string to onResponse and the error message to onFail. Cancellation
 * and completion are ignored.
 */
package com.travel.system.services;

import com.travel.system.common.BuildConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/** Sends the requests through xUtils to the site's API; the answer comes back on the main thread. */
public class XutilsService extends BaseService {
    @Override
    protected void get(RequestVo requestVo, RequestCallBack requestCallBack) {
        RequestParams params = new RequestParams(BuildConfig.BaseServiceApi + requestVo.requestUrl);
        for (Map.Entry<String, Object> entry : requestVo.requestDataMap.entrySet()) {
            // Each map entry becomes a query parameter, e.g. key page with value 2 adds page=2 to
            // the URL.
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(params, callback(requestCallBack));
    }

    /** An entry with the empty key is the JSON body; any other entry is a form field. */
    @Override
    protected void post(RequestVo requestVo, RequestCallBack requestCallBack) {
        RequestParams params = new RequestParams(BuildConfig.BaseServiceApi + requestVo.requestUrl);
        for (Map.Entry<String, Object> entry : requestVo.requestDataMap.entrySet()) {
            if (entry.getKey().isEmpty()) {
                // Map keys are unique, so at most one entry can supply the JSON body.
                params.setAsJsonContent(true);
                params.setBodyContent(String.valueOf(entry.getValue()));
            } else {
                // Values become text through String.valueOf, so a null value is sent as the text
                // "null".
                params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        x.http().post(params, callback(requestCallBack));
    }

    private static Callback.CommonCallback<String> callback(final RequestCallBack requestCallBack) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                requestCallBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the message is passed on, and getMessage() can be null, so onFail may
                // receive null.
                requestCallBack.onFail(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
