/*
 * Routes a request to one of four overridable handlers according to its numeric method code. The
 * handlers here have empty bodies, so send does nothing until a subclass overrides them.
 */
package com.travel.system.services;

public class BaseService implements IService {
    @Override
    public void send(RequestVo requestVo, RequestCallBack requestCallBack) {
        // A null request is dropped silently, and the callback is never invoked.
        if (requestVo == null) {
            return;
        }
        // Codes 1 to 4 select get, post, put and delete. Any other code falls to default, so no
        // handler runs and the callback never hears back.
        switch (requestVo.requestMethod){
            case 1 :
                get(requestVo, requestCallBack);
                break;
            case 2 :
                post(requestVo, requestCallBack);
                break;
            case 3 :
                put(requestVo, requestCallBack);
                break;
            case 4 :
                delete(requestVo, requestCallBack);
                break;
            default:
                break;
        }
    }

    protected void get(RequestVo requestVo, RequestCallBack requestCallBack){

    }

    protected void post(RequestVo requestVo, RequestCallBack requestCallBack){

    }

    protected void put(RequestVo requestVo, RequestCallBack requestCallBack){

    }

    protected void delete(RequestVo requestVo, RequestCallBack requestCallBack){

    }
}
