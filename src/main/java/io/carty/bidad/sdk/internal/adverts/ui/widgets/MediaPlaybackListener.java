package io.carty.bidad.sdk.internal.adverts.ui.widgets;

/** 播放状态回调接口 业务定义：上层通过此接口感知播放状态 */
public interface MediaPlaybackListener {
/** 播放开始 */
  void onPlaybackStarted();

/** 播放暂停 */
  void onPlaybackPaused();

/** 播放完成 */
  void onPlaybackCompleted();

/** 取消静音 */
  void onUnmuted();

  /**
   * 进度更新
   *
   * @param currentPosition 当前播放位置
   * @param totalDuration 视频总时长
   */
  void onProgress(int currentPosition, int totalDuration);

  /**
   * 四分位事件上报
   *
   * @param quartile 已达到的进度百分比：25、50、75
   */
  void onQuartileReached(int quartile);

/** 静音 */
  void onMuted();

  /**
   * 视频分辨率改变回调
   *
   * @param videoWidth 视频宽度
   * @param videoHeight 视频高度
   */
  default void onVideoSizeChanged(int videoWidth, int videoHeight) {}

  /**
   * 播放错误
   *
   * @param error 错误描述
   */
  void onPlaybackError(String error);
}
