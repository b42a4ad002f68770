/*
 * Ends an upload cycle for EventManager by clearing its pushing flag on either outcome and
 * ignoring the code and message. This lets the next pushEvents call win its compare-and-set.
 */
package io.carty.bidad.sdk;

/**
 * 事件推送回调。推送结束后重置事件管理器的推送状态。
 */
public final class EventPushCallback extends HttpCallback {

    /**
     * 关联的事件管理器，用于更新推送状态
     */
    public final EventManager manager;

    /**
     * 创建事件推送回调实例。
     *
     * @param eventManager 事件管理器
     */
    public EventPushCallback(EventManager eventManager) {
        this.manager = eventManager;
    }

    /**
     * 推送结束，重置推送状态。
     *
     * @param code    响应码
     * @param message 响应消息
     */
    @Override
    public final void onSuccess(int code, String message) {
        // Without this reset, every later pushEvents call would only log.
        this.manager.pushing.set(false);
    }

    /**
     * 推送结束，重置推送状态。
     *
     * @param code    错误码
     * @param message 错误消息
     */
    @Override
    public final void onError(int code, String message) {
        this.manager.pushing.set(false);
    }
}
