/*
 * Mutable holder for a request URL, parameter map and method code. Codes 1 to 4 select get, post,
 * put and delete in BaseService.
 */
package com.travel.system.services;

import java.util.HashMap;

public class RequestVo {

    public String requestUrl;
    public HashMap<String, Object> requestDataMap;
    public int requestMethod;

    public RequestVo(String url, HashMap<String, Object> dataMap, int method){
        requestMethod = method;
        requestUrl =url;
        requestDataMap = dataMap;
    }
}
