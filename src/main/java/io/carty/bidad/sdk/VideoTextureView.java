/*
 * A TextureView that sizes itself from the video's pixel size and a scale mode. Callers set the
 * video size and rotation, and each change triggers a fresh measure pass. Mode 0 fits the video
 * inside the available space, mode 1 covers it, mode 2 shrinks to 1x1, and any other value uses
 * the default measure.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Log;
import android.view.TextureView;

public final class VideoTextureView extends TextureView {

  // 0：按视频比例适配到测量规格内；1：按视频比例铺满；2：不占位（1x1）
  public int scaleType = 0;
  /**
   * These stay 0 until setVideoSize is called. While either is 0, modes 0 and 1 measure as 1x1.
   */
  public int videoWidth;
  public int videoHeight;

  public VideoTextureView(Context context) {
    super(context);
  }

  public void setVideoSize(int videoWidth, int videoHeight) {
    // Layout is requested only when the size actually changes, which avoids needless measure
    // passes.
    if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      if (CartyLogger.isLogEnabled()) {
        Log.d("CTTextureView", "videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
      }
      requestLayout();
    }
  }

  public void setScaleType(int scaleType) {
    this.scaleType = scaleType;
  }

  @Override public void setRotation(float rotation) {
    if (rotation != getRotation()) {
      super.setRotation(rotation);
      // onMeasure reads the rotation, so a new rotation needs a new measure.
      requestLayout();
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float rotation = getRotation();
    // At 90 or 270 degrees the view is drawn turned, so the specs are swapped and the size is
    // computed in the video's own frame.
    if (rotation == 90 || rotation == 270) {
      int temp = widthMeasureSpec;
      widthMeasureSpec = heightMeasureSpec;
      heightMeasureSpec = temp;
    }
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    if (scaleType == 0) {
      if (videoWidth > 0 && videoHeight > 0) {
        int width = videoWidth;
        int height = videoHeight;
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
          // Cross-multiplying compares the aspect ratios without division. For a 1920x1080 video
          // in 1080x1920, 1920*1920 exceeds 1080*1080, so the width fills and the height becomes
          // round(1080*1080/1920) = 608.
          if (videoWidth * heightSpecSize < widthSpecSize * videoHeight) {
            width = Math.round(heightSpecSize * videoWidth * 1f / videoHeight);
            height = heightSpecSize;
          } else if (videoWidth * heightSpecSize > widthSpecSize * videoHeight) {
            height = Math.round(widthSpecSize * videoHeight * 1f / videoWidth);
            width = widthSpecSize;
          } else {
            height = heightSpecSize;
            width = widthSpecSize;
          }
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
          int scaledHeight = Math.round(widthSpecSize * videoHeight * 1f / videoWidth);
          if (heightSpecMode == MeasureSpec.AT_MOST && scaledHeight > heightSpecSize) {
            width = Math.round(heightSpecSize * videoWidth * 1f / videoHeight);
            height = heightSpecSize;
          } else {
            height = scaledHeight;
            width = widthSpecSize;
          }
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
          width = Math.round(heightSpecSize * videoWidth * 1f / videoHeight);
          if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
            height = Math.round(widthSpecSize * videoHeight * 1f / videoWidth);
            width = widthSpecSize;
          } else {
            height = heightSpecSize;
          }
        } else {
          // Neither side is fixed, so the video's own size is used and then scaled down into any
          // AT_MOST bound, height first and then width.
          if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
            width = Math.round(heightSpecSize * width * 1f / height);
            height = heightSpecSize;
          }
          if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
            height = Math.round(widthSpecSize * videoHeight * 1f / videoWidth);
            width = widthSpecSize;
          }
        }
        if (CartyLogger.isLogEnabled()) {
          Log.d("CTTextureView", "width:" + width + " height:" + height + " widthSpecSize:" + widthSpecSize + " heightSpecSize:" + heightSpecSize);
        }
        setMeasuredDimension(width, height);
      } else {
        // With no known video size, the view takes a single pixel.
        setMeasuredDimension(1, 1);
      }
    } else if (scaleType == 1) {
      if (videoWidth > 0 && videoHeight > 0) {
        int width;
        int height;
        // The smaller ratio marks the side that must fill. The other side grows past its spec, so
        // the video covers the area and is cropped.
        float widthRatio = videoWidth * 1f / widthSpecSize;
        float heightRatio = videoHeight * 1f / heightSpecSize;
        if (widthRatio < heightRatio) {
          height = Math.round(videoHeight / widthRatio);
          width = widthSpecSize;
        } else if (widthRatio > heightRatio) {
          width = Math.round(videoWidth / heightRatio);
          height = heightSpecSize;
        } else {
          height = heightSpecSize;
          width = widthSpecSize;
        }
        if (CartyLogger.isLogEnabled()) {
          Log.d("CTTextureView", "width:" + width + " height:" + height + " widthSpecSize:" + widthSpecSize + " heightSpecSize:" + heightSpecSize);
        }
        setMeasuredDimension(width, height);
      } else {
        setMeasuredDimension(1, 1);
      }
    } else if (scaleType == 2) {
      // Mode 2 keeps the view in the hierarchy at one pixel, whatever the video size.
      setMeasuredDimension(1, 1);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
