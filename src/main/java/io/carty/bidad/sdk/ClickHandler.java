/*
 * Handles the open and copy actions on a link text for an ad. Each action first checks that the
 * owner's activity is still alive.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Description：链接点击处理类：打开链接或复制到剪贴板
 */
public final class ClickHandler implements LinkActionListener {
  public final BaseAdImpl owner;
  public final String text;

  public ClickHandler(BaseAdImpl owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override public void onOpen() {
    // If the referenced activity is gone or finishing, the call returns without acting, so nothing
    // starts from a dead context.
    if (owner.reference.get() == null || owner.reference.get().isFinishing()) {
      return;
    }
    // A deep link is tried first. Only when openDeepLink returns false is the text opened as a
    // page in the in-app HTML activity.
    if (!JumpAction.openDeepLink(owner.reference.get(), text, owner.eventTracker)) {
      JumpAction.startHtmlActivity(owner.reference.get(), text, "", "", null, null);
    }
  }

  @Override public void onCopy() {
    if (owner.reference.get() == null || owner.reference.get().isFinishing()) {
      return;
    }

    Context context = owner.reference.get();
    ClipboardUtils.copyToClipboard(text, context);
    // The confirmation toast text is fixed in English.
    Toast.makeText(owner.reference.get(), "Copy to clipboard successful!", Toast.LENGTH_SHORT).show();
  }
}
