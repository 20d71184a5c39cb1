/*
 * Receives a request's outcome: response text, or a failure message.
 */
package com.travel.system.services;

public interface RequestCallBack {
    void onResponse(String response);

    void onFail(String response);
}
