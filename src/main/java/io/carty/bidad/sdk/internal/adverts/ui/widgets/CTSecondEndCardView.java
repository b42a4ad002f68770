/*
 * Shows a second end card for a full-screen ad: a blurred background, a rounded cover image, a
 * name, an action button with a sweeping shimmer, and a close control that is only made visible
 * after a delay. initViews inflates the layout and caches the child views once, at construction.
 * startEndCard then binds the data, schedules the close reveal on the main handler and starts the
 * shimmer. Background and close clicks are forwarded to the activity held in adHost, so they do
 * nothing until startEndCard has set it. onDetachedFromWindow cancels the shimmer and removes
 * every reveal recorded in pendingCallbacks.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.BitmapUtils;
import io.carty.bidad.sdk.DensityUtils;
import io.carty.bidad.sdk.ImageLoader;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.ThreadManager;
import io.carty.bidad.sdk.internal.adverts.ui.ActivityViewHolder;
import io.carty.bidad.sdk.internal.adverts.ui.CTFullScreenAdActivity;

import java.util.ArrayList;

public class CTSecondEndCardView extends FrameLayout {
    // UI控件引用，业务定义：缓存终局页所有UI组件引用，避免每次绑定时重复 findViewById 查找
    public CTRoundImageView endCardImage;
    public View closeView;
    public TextView nameText;
    public TextView actionText;
    public ImageView shimmerView;
    public ImageView blurView;
    // 状态与回调管理，业务定义：持有宿主Activity引用用于关闭广告和点击事件分发，持有动画和定时器引用用于生命周期管理
    public ActivityViewHolder adHost;
    public ObjectAnimator shimmerAnimator;
    /**
     * Every Runnable posted to the main handler is recorded here so that detaching can remove it;
     * all access is guarded by synchronized (this).
     */
    public ArrayList<Runnable> pendingCallbacks;

    public CTSecondEndCardView(Context context) {
        super(context);
        // Both constructors build the full view hierarchy through initViews.
        initViews(context);
    }

    public CTSecondEndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public View getCloseView() {
        return closeView;
    }

    public void setEndCardBackground(Bitmap bitmap) {
        // 模糊背景处理，业务定义：对传入图片做模糊处理后设为终局页背景
        if (bitmap != null && !bitmap.isRecycled() && blurView != null) {
            try {
                // Errors from blurring are caught and printed, and a null result is ignored, so a
                // failure leaves the previous background in place.
                Bitmap output = BitmapUtils.blurBitmap(getContext(), bitmap);
                if(output != null) {
                    blurView.setImageBitmap(output);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化所有UI组件引用，业务含义：填充终局页布局并查找其中的控件，缓存引用
     */
    public final void initViews(Context context){
        // The list is created before anything else so that it exists before any call to
        // startEndCard.
        pendingCallbacks = new ArrayList<>();
        inflate(context, R.layout.ct_sdk_layout_second_endcard, this);
        // 模糊背景层
        blurView = findViewById(R.id.ct_sdk_end_card_blur_view);
        // 横屏适配，业务定义：横屏时将内容区域宽度固定为 264dp
        ViewGroup layContent = findViewById(R.id.ct_sdk_end_card_content_ll);
        int orientation = context.getResources().getConfiguration().orientation;
        // Orientation is read only once, at construction, so a later rotation of an already built
        // view does not change the width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = layContent.getLayoutParams();
            if (params != null) {
                params.width = DensityUtils.dpToPx(getContext(),264); // 设置固定的宽度
                layContent.setLayoutParams(params);
            }
        }
        // 图片上的圆角
        endCardImage = findViewById(R.id.ct_sdk_end_card_round_iv);
        // 圆角配置，业务定义：封面图圆角 20dp
        if(endCardImage != null) {
            endCardImage.setRadiusDp(20);
        }
        // 关闭按钮，业务定义：点击后关闭全屏广告
        closeView = findViewById(R.id.ct_sdk_end_card_close_fl);
        if(closeView != null) {
            // The close control handles its own clicks, so taps on it do not reach the background
            // listener set on this view.
            closeView.setOnClickListener(this::onCloseClick);
        }
        nameText = findViewById(R.id.ct_sdk_end_card_name_tv);
        // 按钮圆角配置，业务定义：获取按钮整体圆角 8dp
        CTRoundFrameLayout getBtnFl = findViewById(R.id.ct_sdk_end_card_get_btn_fl);
        if (getBtnFl != null) {
            getBtnFl.setRadiusDp(8);
        }
        shimmerView = findViewById(R.id.ct_sdk_end_card_shimmer_iv);
        actionText = findViewById(R.id.ct_sdk_end_card_get_btn);
        // 背景区域点击，业务定义：点击终局页背景区域时交给宿主 Activity 处理
        setOnClickListener(this::onBackgroundClick);
    }

    /**
     * 绑定终局页数据并启动展示流程，业务含义：加载终局页封面图，填充名称和按钮文案，在 skipOffsetSeconds 秒后显示关闭按钮，同时启动微光动画
     */
    public final void startEndCard(boolean fullClick, AdEventTracker tracker, String coverUrl, String name,
                        String actionText, int skipOffsetSeconds, ActivityViewHolder activityHolder) {
        this.adHost = activityHolder;
        // 点击配置，业务定义：fullClick 为 true 时清除终局页自身的点击监听
        if (fullClick) {
            // Passing null to setOnClickListener still marks the view clickable, so
            // setClickable(false) must come afterwards for touches to reach views underneath.
            super.setOnClickListener(null);
            setClickable(false);
        }
        // 图片异步加载，业务定义：加载终局页封面图到圆角封面ImageView
        ImageLoader.getInstance().loadImage(endCardImage, coverUrl, 3, tracker);
        // 文本内容设置，业务定义：填充广告名称、行动按钮文案
        if (nameText != null) {
            nameText.setText(name);
        }
        if (this.actionText != null) {
            this.actionText.setText(actionText);
        }

        // 关闭按钮延迟显示，业务定义：关闭按钮不会立即显示，而是在终局页停留 skipOffsetSeconds 秒后才显示
        final Runnable runnable = () -> {
            if(closeView != null) {
                closeView.setVisibility(View.VISIBLE);
            }
        };
        // 线程调度
        long delay = skipOffsetSeconds * 1000L;
        // Posting and recording happen under the same lock that onDetachedFromWindow uses, so a
        // reveal cannot be posted without being tracked for removal.
        synchronized (this) {
            ThreadManager.getInstance().mainHandler.postDelayed(runnable, delay);
            if(pendingCallbacks != null) {
                pendingCallbacks.add(runnable);
            }
        }
        // 微光扫描动画，业务定义：微光扫描动画（左→右无限循环）
        startShimmer();
    }

    @Override
    public final void onDetachedFromWindow() {
        try {
            if (shimmerAnimator != null) {
                // 动画清理，业务定义：清空所有更新监听器和生命周期监听器，取消并置空动画引用
                shimmerAnimator.removeAllUpdateListeners();
                shimmerAnimator.removeAllListeners();
                // Listeners are removed before cancel so that the cancel and end callbacks reach
                // no one.
                shimmerAnimator.cancel();
                shimmerAnimator = null;
            }
            if(shimmerView != null) {
                shimmerView.clearAnimation();
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        super.onDetachedFromWindow();
        // 待执行消息清理，业务定义：移除所有尚未执行的延迟任务，避免在已分离的视图上执行
        synchronized (this) {
            if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
                int size = pendingCallbacks.size();
                Runnable runnable;
                for(int i = 0; i < size; i++) {
                    runnable = pendingCallbacks.get(i);
                    if(runnable != null) {
                        // Removing each recorded runnable stops a close reveal from running on a
                        // view that is no longer attached.
                        ThreadManager.getInstance().mainHandler.removeCallbacks(runnable);
                    }
                }
                // Clearing the list keeps it from growing if startEndCard runs again after the
                // view is reattached.
                pendingCallbacks.clear();
            }
        }
    }

    /** 启动微光扫描动画 */
    public final void startShimmer() {
        if(shimmerView == null) return;
        // Posting defers the setup until after layout, so getWidth returns the measured width
        // instead of 0, which would animate from 0 to 0.
        shimmerView.post(() -> {
            shimmerView.setVisibility(View.VISIBLE);
            // 无限循环平移动画，业务含义：通过 ObjectAnimator 对平移X属性从左端(-width)循环到右端(+width)，无限循环重复，形成微光扫描效果
            int width = shimmerView.getWidth();
            // For a width of 100 the view slides from translationX -100 to 100, that is from one
            // full width left of its place to one full width right.
            shimmerAnimator = ObjectAnimator.ofFloat(shimmerView, "translationX", -width, width);
            // 动画时长，业务定义：设置微光扫描动画单次时长2500ms
            shimmerAnimator.setDuration(2500);
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // RESTART jumps back to -width at the start of each 2500 ms cycle rather than
            // reversing.
            shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
            // 缓动曲线，业务定义：API 21+ 使用 PathInterpolator，
            // 低版本使用 DecelerateInterpolator 降级方案
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shimmerAnimator.setInterpolator(
                        new PathInterpolator(0.25f, 1f, 0.5f, 1f));
            } else {
                shimmerAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            }
            shimmerAnimator.start();
        });
    }

    /** 背景区域点击事件：按需将宿主视图调整为 26dp，并交给宿主 Activity 处理点击 */
    public final void onBackgroundClick(View v) {
        if (adHost == null) return;
        CTFullScreenAdActivity activity = adHost.activity;
        View view = adHost.view;
        float density = activity.getResources().getDisplayMetrics().density;
        // 26dp is rounded to the nearest pixel: at density 2.75, 71.5 + 0.5 gives 72.
        int width = (int) (26 * density + 0.5f);
        int height = (int) (26 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // The host view is resized only when the activity's closeViewResizable flag is set; the
        // click is forwarded either way.
        if(view != null && activity.closeViewResizable) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
        activity.handleClick(activity.currentPage, "background");
    }

    /** 关闭按钮点击事件 */
    public final void onCloseClick(View v) {
        if (adHost == null) return;
        // The close is reported before closeAd runs; if there is no tracker, reporting is skipped
        // but the ad still closes.
        AdEventTracker tracker = adHost.activity.eventTracker;
        if (tracker != null) {
            tracker.reportOtherClick(adHost.activity.downX, adHost.activity.downY,
                    adHost.activity.currentPage, "close");
        }
        adHost.activity.closeAd();
    }
}
