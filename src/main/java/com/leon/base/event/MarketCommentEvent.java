package com.leon.base.event;

/**
 * 拉起应用市场评论弹窗, 由定时任务通过 EventBus 发送
 */
public class MarketCommentEvent {
}
