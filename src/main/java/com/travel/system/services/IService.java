/*
 * Single-method contract: send a request, report through a callback.
 */
package com.travel.system.services;

public interface IService {
    void send(RequestVo requestVo, RequestCallBack requestCallBack);
}
