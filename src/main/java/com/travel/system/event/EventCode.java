/*
 * Integer codes that name events on the app's event bus. Receivers switch on Event.getCode(), so
 * each value from 1 to 11 is used once and a new code needs an unused value.
 */
package com.travel.system.event;

public final class EventCode {
    public final static int LoginSuccess = 1; // 登录成功刷新页面
    public final static int PublishSuccess = 2; // 发布成功刷新页面
    public final static int ShareNow=3; //发布页面
    public final static int DaiDing=10;
    public final static int RefreshRecord = 4; //刷新记录列表
    public final static int RefreshMy = 5; //刷新我的列表
    public final static int DeleteInfo = 6; //删除信息
    public final static int PublishYueBanSuccess = 7; // 发布结伴成功刷新页面
    public final static int ExsitMessage = 8; // 显示消息提示
    public final static int DismissMessage = 9; // 取消消息提示
    public final static int RefreshMessage=11; //刷新消息列表
}
