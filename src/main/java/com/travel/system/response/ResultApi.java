/*
 * Response envelope with a success flag and a typed data payload.
 */
package com.travel.system.response;

public class ResultApi<T> {
    private boolean isSucess;
    private T data;

    public boolean isSucess() {
        return isSucess;
    }

    public T getData() {
        return data;
    }
}
