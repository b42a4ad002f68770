/*
 * Base activity that keeps content clear of the system bars. It applies their left, right and
 * bottom insets as padding on the content root whenever insets are dispatched.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 给 Activity 接入 edge-to-edge 适配：把系统栏 insets 补给 android.R.id.content 的
 * paddingLeft/Right/Bottom。
 */
public abstract class EdgeToEdgeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View content = findViewById(android.R.id.content);
            // The listener runs on every inset change, such as a rotation or the bars showing, so
            // the padding follows the current bar sizes.
            ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                try {
                    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // top 不补，只补 bottom/left/right。
                    v.setPadding(bars.left, 0, bars.right, bars.bottom);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 关闭点击：finish 当前页。
     */
    public void onCloseClicked(View view) {
        // Both handlers take the clicked View as their parameter and ignore it.
        finish();
    }

    /**
     * 返回点击：finish 当前页。
     */
    public void onBackClicked(View view) {
        finish();
    }
}
