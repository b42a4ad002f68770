/*
 * Shows an advert's call-to-action strip: an icon, an image and a button inflated from one layout,
 * then set to one of two visual styles and optionally slid in from the right. The constructor
 * inflates the layout and sets a background click that reports "background" to whatever listener
 * bind later stores, so a click before bind reports nothing. prepareForAnimation hides the view
 * and defers animateIn to a posted runnable. The running animator is kept in a field so
 * onDetachedFromWindow can cancel it.
 */
package io.carty.bidad.sdk.internal.adverts.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.carty.bidad.sdk.AdEventTracker;
import io.carty.bidad.sdk.DensityUtils;
import io.carty.bidad.sdk.ImageLoader;
import io.carty.bidad.sdk.R;
import io.carty.bidad.sdk.CartyLogger;

public class CTConductView extends FrameLayout {

    public CTRoundFrameLayout iconContainer;
    public ImageView image;
    public Button ctaButton;

    /**
     * Held only so a running slide-in can be cancelled when the view is detached.
     */
    public ViewPropertyAnimator animator;
    /**
     * Filled by animateIn with the view's on-screen bounds, which are only logged.
     */
    public final Rect visibleRect = new Rect();

    public ConductClickListener clickListener;

    public CTConductView(Context context) {
        super(context);
        initViews(context);
    }

    public CTConductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Each lookup may return null if the layout lacks that id, which is why bind null-checks every
     * child before using it.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.ct_sdk_layout_conduct, this);
        iconContainer = findViewById(R.id.ct_sdk_conduct_icon_rl);
        image = findViewById(R.id.ct_sdk_conduct_img_iv);
        ctaButton = findViewById(R.id.ct_sdk_conduct_cta_btn);

        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onConductClick("background");
            }
        });
    }

    /**
     * The listener is stored even when clicks are disabled, but with the click handler removed it
     * is never called from here. Style 0 keeps the inflated sizes, rounds the icon and sets a
     * non-empty title. Style 1 turns the strip into a bare 100dp image with no button, padding,
     * background or end margin. Any other value leaves the layout as inflated.
     */
    public final void bind(boolean disableClick,
              int style,
              String iconUrl,
              String buttonTitle,
              AdEventTracker eventTracker,
              ConductClickListener clickListener) {
        this.clickListener = clickListener;
        if (disableClick) {
            setOnClickListener(null);
            setClickable(false);
        }

        switch (style) {
            case 0:
                if (iconContainer != null) {
                    iconContainer.setRadiusDp(8.0F);
                }
                if (ctaButton != null && !TextUtils.isEmpty(buttonTitle)) {
                    ctaButton.setText(buttonTitle);
                }
                break;
            case 1:
                if (ctaButton != null) {
                    ctaButton.setVisibility(GONE);
                }

                ViewGroup contentLayout = findViewById(R.id.ct_sdk_conduct_content_ll);
                if (contentLayout != null) {
                    contentLayout.setPadding(0, 0, 0, 0);
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                if (image != null) {
                    ViewGroup.LayoutParams lp = image.getLayoutParams();
                    if (lp != null) {
                        int sizePx = DensityUtils.dp2px(getContext(), 100);
                        if (sizePx > 0) {
                            lp.width = sizePx;
                            lp.height = sizePx;
                            image.setLayoutParams(lp);
                        }
                    }
                }

                if (iconContainer != null) {
                    ViewGroup.LayoutParams iconParams = iconContainer.getLayoutParams();
                    if (iconParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iconParams;
                        // Both the relative end margin and the plain right margin are zeroed, so
                        // no gap remains on that side whichever of the two the layout set.
                        mlp.setMarginEnd(0);
                        mlp.rightMargin = 0;
                        iconContainer.setLayoutParams(iconParams);
                    }
                }
                break;
            default:
                break;
        }

        // The icon container is shown only when there is a URL to load; otherwise it keeps the
        // visibility the layout gave it.
        if (image != null && !TextUtils.isEmpty(iconUrl)) {
            if (iconContainer != null) {
                iconContainer.setVisibility(VISIBLE);
            }
            ImageLoader.getInstance().loadImage(image, iconUrl, 2, eventTracker);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view in layout so it gets measured. animateIn then runs
     * after that pass, when getWidth is non-zero and the start offset puts the view fully off to
     * the right.
     */
    public final void prepareForAnimation() {
        setVisibility(INVISIBLE);
        post(this::animateIn);
    }

    @Override
    public final void onDetachedFromWindow() {
        try {
            // Cancelling before super detaches stops the end action and further property updates
            // from running on a detached view.
            ViewPropertyAnimator current = animator;
            if (current != null) {
                current.cancel();
                animator = null;
            }
            clearAnimation();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Example: a 300px-wide view starts at translationX 300 and alpha 0, then moves to 0 and 1
     * over 600 ms.
     */
    public final void animateIn() {
        setVisibility(VISIBLE);
        getGlobalVisibleRect(visibleRect);
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTConductView", "mRect: " + visibleRect);
        }
        // Slide in from the right while fading in
        setTranslationX(getWidth());
        setAlpha(0f);
        animator = animate();
        animator.translationX(0).alpha(1f).setDuration(600);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cubic curve (0.4, 0, 0.2, 1) eases in and out; older APIs lack PathInterpolator
            // and fall back to a plain deceleration.
            animator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.2f, 1f));
        } else {
            animator.setInterpolator(new DecelerateInterpolator());
        }
        // The end action pins the final values so the view rests exactly in place.
        animator.withEndAction(() -> {
            setTranslationX(0);
            setAlpha(1f);
        }).start();
    }
}
