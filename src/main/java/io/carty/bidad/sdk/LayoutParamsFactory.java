/*
 * Builds layout params for a child of the given size, typed to match its parent so a corner
 * position is expressed the way that container understands. FrameLayout and LinearLayout take the
 * corner as layout gravity, RelativeLayout takes it as two parent-alignment rules, and any other
 * parent gets plain ViewGroup params with no position.
 */
package io.carty.bidad.sdk;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class LayoutParamsFactory {
    /**
     * 根据父布局创建不同的LayoutParams，其中重点兼容：
     * {@link FrameLayout} / {@link RelativeLayout} / {@link LinearLayout}
     *
     * @param container  父布局
     * @param width      view的宽度
     * @param height     view的高度
     * @param screenLocation 位置：1 右上，2 左上，3 右下，4 左下
     * @return 不同类型的父布局对应其相应的 LayoutParams 对象
     * 保证当指定的 LayoutParams 不存在时，创建的 LayoutParams 为其基类
     */

    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup container, int width, int height, int screenLocation) {
        ViewGroup.LayoutParams params = null;

        // instanceof also matches subclasses, so a ScrollView, which extends FrameLayout, gets
        // FrameLayout params here.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            // A screenLocation outside 1 to 4 leaves gravity at the constructor default; 3, for
            // example, gives BOTTOM|RIGHT and pins the child to the lower-right corner.
            switch (screenLocation) {
                case 1:
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            params = layoutParams;
        } else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // RelativeLayout ignores gravity on its children, so each corner takes two alignment
            // rules; an unknown value adds no rule and the child sits at the top-left.
            switch (screenLocation) {
                case 1:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 4:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
            }
            params = layoutParams;
        } else if (container instanceof LinearLayout) {
            // LinearLayout applies a child's gravity only across its orientation, so in a vertical
            // layout only the left/right half of these values takes effect.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            switch (screenLocation) {
                case 1:
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            params = layoutParams;
        }
        // Reached when container is null or of another type, since instanceof is false for both;
        // the size is kept but the position is dropped.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        return params;
    }
}
