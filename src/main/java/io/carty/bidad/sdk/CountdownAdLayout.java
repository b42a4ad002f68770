/*
 * Base for the splash countdown view: it inflates the countdown layout, holds the skip, close,
 * ad-tag and privacy views, and routes skip and close taps to the subclass's onFinish. Callers set
 * skipTime, allowShowSkip and autoClose, then call updateSkipView to size the skip hot zone after
 * layout. showCloseView swaps the skip control for the close button and cancels the pending
 * skipRunnable on the shared handler. Both tap handlers shrink their hot zone back to its normal
 * size when viewCallback reports it was enlarged, undoing applyClickAreaScale before finishing.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.cartyio.adsession.media.MediaEvents;

import io.carty.bidad.sdk.internal.adverts.ui.widgets.CTAdTagView;

/**
 * 开屏倒计时布局组件。
 * <p>
 * 负责处理：
 * 1. 广告容器 (adContainer)
 * 2. 倒计时文本 (countdownText)
 * 3. 跳过按钮 (skipText)
 * 4. 关闭按钮 (closeView)
 */
public abstract class CountdownAdLayout extends RelativeLayout {

    public final AdEventDispatcher listener;
    public final SplashAdImpl2 viewCallback;

    // --- UI 组件 ---
    public TextView countdownText;
    public LinearLayout adContainer;
    public TextView skipText;
    public FrameLayout skipContainer;
    public FrameLayout closeContainer;
    // 跳过按钮点击区域（扩大触控热区用）
    public View skipClickView;
    // 右上角关闭按钮点击区域（扩大触控热区用）
    public View closeView;
    public CTAdTagView adTagView;

    // --- 状态 ---
    /**
     * 是否允许显示跳过按钮
     */
    public boolean allowShowSkip;
    /**
     * 跳过文案宽高缓存，用于恢复热区
     */
    public int skipWidth, skipHeight;
    public int skipTime = 5;
    /**
     * 是否自动关闭广告
     */
    public boolean autoClose;

    /**
     * Field initializers run right after the super constructor, before listener and viewCallback
     * are set; the cast means every concrete subclass must be a CountdownAdView or construction
     * fails.
     */
    public final SkipCountdownTask skipRunnable = new SkipCountdownTask((CountdownAdView) this);

    /**
     * 构造函数：初始化布局并关联监听器
     *
     * @param context      上下文
     * @param listener     事件监听器
     * @param viewCallback 点击热区处理
     */
    public CountdownAdLayout(Context context, AdEventDispatcher listener, SplashAdImpl2 viewCallback) {
        super(context);
        this.listener = listener;
        this.viewCallback = viewCallback;
        // View fields are filled here, so each is non-null only if the layout has that id; the
        // methods below still null-check them.
        initViews(context);
    }

    /**
     * 点击广告标识跳转到隐私政策页
     *
     * @param context  上下文
     * @param markView 广告标识 View
     */
    public static void onPrivacyClick(Context context, View markView) {
        String url = PrivacyPolicy.getPrivacyPolicyUrl();
        HtmlPageOpener.openHtmlPage(context, url, "", "", null);
    }

    /**
     * 设置跳过按钮
     *
     * @param time 跳过等待时间
     */
    public void setSkipTime(int time) {
        this.skipTime = time;
    }

    /**
     * 设置是否允许显示跳过按钮
     */
    public void setAllowShowSkip(boolean allow) {
        this.allowShowSkip = allow;
    }

    /**
     * 设置是否自动关闭广告
     *
     * @param autoClose 是否自动关闭广告
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * 点击关闭或跳过时调用，由子类处理剩余逻辑
     */
    public abstract void onFinish();

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    public final void initViews(Context context) {
        View.inflate(context, R.layout.ct_sdk_layout_countdown, this);

        adContainer = findViewById(R.id.ct_sdk_countdown_ad_container);
        countdownText = findViewById(R.id.ct_sdk_countdown_tv);

        skipContainer = findViewById(R.id.ct_sdk_countdown_skip_fl);
        skipText = findViewById(R.id.ct_sdk_countdown_skip_tv);
        skipClickView = findViewById(R.id.ct_sdk_countdown_skip_click_view);

        closeContainer = findViewById(R.id.ct_sdk_countdown_close_fl);
        closeView = findViewById(R.id.ct_sdk_countdown_close_view);

        adTagView = findViewById(R.id.ct_sdk_countdown_ad_tag_view);

        // The privacy icon is looked up without a null check, so the layout must contain it.
        findViewById(R.id.ct_sdk_countdown_privacy_iv).setOnClickListener(v -> onPrivacyClick(context, v));
    }

    /**
     * 应用跳过按钮可见性与尺寸
     */
    public final void updateSkipView() {
        if (skipText == null) return;
        if (!allowShowSkip) {
            skipText.setVisibility(GONE);
            return;
        }
        skipText.setVisibility(VISIBLE);
        if (skipClickView != null) {
            skipClickView.setVisibility(VISIBLE);
            // Posting defers measurement until after layout; before that getWidth and getHeight
            // return 0, hence the 28 by 20 dp fallback, and the cached size is later reused by
            // onSkipClick to restore the hot zone.
            skipText.post(() -> {
                skipWidth = skipText.getWidth();
                skipHeight = skipText.getHeight();
                if (skipWidth <= 0 || skipHeight <= 0) {
                    skipWidth = DensityUtils.dp2px(getContext(), 28);
                    skipHeight = DensityUtils.dp2px(getContext(), 20);
                }
                ViewGroup.LayoutParams lp = skipClickView.getLayoutParams();
                if (lp != null) {
                    lp.width = skipWidth;
                    lp.height = skipHeight;
                    skipClickView.setLayoutParams(lp);
                    // 在跳过热区准备好以后，再应用扩区
                    if (viewCallback != null) {
                        viewCallback.applyClickAreaScale(skipClickView);
                    }
                }
            });
            skipClickView.setOnClickListener(this::onSkipClick);
        }
    }

    /**
     * 展示关闭按钮视图（右上角），并停止“跳过”计时
     */
    public final void showCloseView() {
        if (skipContainer != null) {
            skipContainer.setVisibility(GONE);
        }
        // 移除 skipRunnable 的定时任务
        ThreadManager.getInstance().handler.removeCallbacks(skipRunnable);

        if (closeContainer != null) {
            closeContainer.setVisibility(VISIBLE);
            if (closeView != null) {
                if (viewCallback != null) {
                    // Enlargement is applied each time this runs; onCloseClick restores the 20 dp
                    // size before finishing.
                    viewCallback.applyClickAreaScale(closeView);
                }
                closeView.setOnClickListener(this::onCloseClick);
            }
        }
    }

    /**
     * 关闭按钮点击后恢复热区（如果之前扩过）
     *
     * @param v close view
     */
    public final void onCloseClick(View v) {
        if (viewCallback != null) {
            // 20 dp is the restored close hot zone size, independent of any size the layout gave
            // closeView.
            int fixedSize = DensityUtils.dp2px(getContext(), 20);

            View targetView = closeView;
            // clickAreaEnlarged is read from viewCallback; when it is false the layout params are
            // left as they are.
            if (targetView != null && viewCallback.clickAreaEnlarged) {
                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                if (lp != null) {
                    lp.width = fixedSize;
                    lp.height = fixedSize;
                    targetView.setLayoutParams(lp);
                }
            }
        }
        onFinish();
    }

    /**
     * 跳过按钮点击恢复热区，并通知 MediaEvents.skipped()
     *
     * @param v skip view
     */
    public final void onSkipClick(View v) {
        if (viewCallback != null) {
            View targetView = skipClickView;
            // Restores the skip hot zone to the measured text size, or the 28 by 20 dp fallback,
            // cached by updateSkipView.
            int fixedWidth = skipWidth;
            int fixedHeight = skipHeight;

            if (targetView != null && viewCallback.clickAreaEnlarged) {
                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                if (lp != null) {
                    lp.width = fixedWidth;
                    lp.height = fixedHeight;
                    targetView.setLayoutParams(lp);
                }
            }
        }

        // The cast relies on the same subclass rule as skipRunnable.
        CountdownAdView adView = (CountdownAdView) this;
        try {
            // The skip is reported to the OM media events before finishing; a missing session or
            // event object is caught and logged, so onFinish still runs.
            MediaEvents omEvents = adView.omidSession.mediaEvents;
            if (omEvents != null) {
                omEvents.skipped();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onFinish();
    }
}
