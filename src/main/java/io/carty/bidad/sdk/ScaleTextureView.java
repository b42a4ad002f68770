/*
 * TextureView that sizes itself from the video's pixel size, its own rotation and a scaleType.
 * setVideoSize and setRotation request a new layout only when the value actually changes.
 * onMeasure swaps the measure specs for 90° or 270° rotation, then applies scaleType. Mode 0 fits
 * the video inside the spec at its aspect ratio, 1 fills the spec and lets one side overflow, and
 * 2 measures 1×1. Any other value uses TextureView's own measuring. Modes 0 and 1 also measure 1×1
 * until both video dimensions are positive.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.util.Log;
import android.view.TextureView;

public final class ScaleTextureView extends TextureView {
   /**
    * Video size in pixels. It stays 0 until setVideoSize, and zero or negative values make modes 0
    * and 1 report 1×1.
    */
   public int videoHeight;
   public int videoWidth;
   /**
    * 0 fit, 1 fill with overflow, 2 fixed 1×1; other values use the default measurement.
    */
   public int scaleType = 0;

   public ScaleTextureView(Context context) {
      super(context);
   }

   public final void setVideoSize(int width, int height) {
      // Unchanged sizes skip requestLayout, avoiding needless measure passes.
      if (this.videoWidth != width || this.videoHeight != height) {
         this.videoWidth = width;
         this.videoHeight = height;
         String message = new StringBuilder("videoWidth:").append(width).append(" videoHeight:").append(height).toString();
         if (CartyLogger.isLogEnabled()) {
            Log.d("CTTextureView", message);
         }

         this.requestLayout();
      }

   }

   public void setScaleType(int scaleType) {
      this.scaleType = scaleType;
   }

   @Override
   public void setRotation(float rotation) {
      // Measurement depends on rotation, so a real change must trigger a relayout.
      if (rotation != this.getRotation()) {
         super.setRotation(rotation);
         this.requestLayout();
      }
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      float rotation = this.getRotation();
      // A quarter turn swaps the width and height specs
      if (rotation == 90.0F || rotation == 270.0F) {
         int swap = heightMeasureSpec;
         heightMeasureSpec = widthMeasureSpec;
         widthMeasureSpec = swap;
      }

      // After a quarter-turn swap, the size computed below is the unrotated size. Once rotated,
      // the view fits the slot the parent gave.
      int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
      if (this.scaleType == 0) {
         int width = this.videoWidth;
         int height = this.videoHeight;
         if (width > 0 && height > 0) {
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
               // Aspect ratios are compared by cross-multiplying. For example, a 1280×720 video in
               // an exact 1080×1920 box: 1280·1920 > 1080·720, so width is 1080 and height is
               // round(1080·720/1280) = 608.
               if (width * heightSpecSize < widthSpecSize * height) {
                  width = Math.round(heightSpecSize * width * 1.0F / height);
                  height = heightSpecSize;
               } else if (width * heightSpecSize > widthSpecSize * height) {
                  height = Math.round(widthSpecSize * height * 1.0F / width);
                  width = widthSpecSize;
               } else {
                  height = heightSpecSize;
                  width = widthSpecSize;
               }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
               // Width is fixed and height follows the ratio. For example, width 1080 with height
               // at most 500 and a 1280×720 video gives 608, which is over 500, so the result is
               // 889×500.
               int scaledHeight = Math.round(widthSpecSize * height * 1.0F / width);
               if (heightSpecMode == MeasureSpec.AT_MOST && scaledHeight > heightSpecSize) {
                  width = Math.round(heightSpecSize * this.videoWidth * 1.0F / this.videoHeight);
                  height = heightSpecSize;
               } else {
                  height = scaledHeight;
                  width = widthSpecSize;
               }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
               // Mirror of the width-exact case: height is fixed, width follows the ratio, and it
               // is capped by an AT_MOST width.
               width = Math.round(heightSpecSize * width * 1.0F / height);
               if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                  height = Math.round(widthSpecSize * this.videoHeight * 1.0F / this.videoWidth);
                  width = widthSpecSize;
               } else {
                  height = heightSpecSize;
               }
            } else {
               // Neither side is exact, so the video's own size is kept and then shrunk to each
               // AT_MOST cap. The height cap is applied first, then the width cap is applied to
               // the already shrunk width.
               if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                  width = Math.round(heightSpecSize * width * 1.0F / height);
                  height = heightSpecSize;
               }

               if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                  height = Math.round(widthSpecSize * this.videoHeight * 1.0F / this.videoWidth);
                  width = widthSpecSize;
               }
            }

            String message = new StringBuilder("width:").append(width).append(" height:").append(height)
                    .append(" widthSpecSize:").append(widthSpecSize).append(" heightSpecSize:").append(heightSpecSize).toString();
            if (CartyLogger.isLogEnabled()) {
               Log.d("CTTextureView", message);
            }

            this.setMeasuredDimension(width, height);
         } else {
            // 1×1 rather than 0×0 while the video size is unknown.
            this.setMeasuredDimension(1, 1);
         }
      } else if (this.scaleType == 1) {
         int videoWidth = this.videoWidth;
         int videoHeight = this.videoHeight;
         if (videoWidth > 0 && videoHeight > 0) {
            // Each ratio is video size over spec size, and the smaller one is used so the spec is
            // covered. For example, a 1920×1080 video in 1080×1920 gives 1.78 and 0.5625, so
            // height is 1920 and width is round(1920/0.5625) = 3413.
            float widthRatio = videoWidth * 1.0F / widthSpecSize;
            float heightRatio = videoHeight * 1.0F / heightSpecSize;
            int width;
            int height;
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

            String message = new StringBuilder("width:").append(width).append(" height:").append(height)
                    .append(" widthSpecSize:").append(widthSpecSize).append(" heightSpecSize:").append(heightSpecSize).toString();
            if (CartyLogger.isLogEnabled()) {
               Log.d("CTTextureView", message);
            }

            this.setMeasuredDimension(width, height);
            return;
         }

         this.setMeasuredDimension(1, 1);
      } else if (this.scaleType == 2) {
         // Mode 2 ignores the video and the specs.
         this.setMeasuredDimension(1, 1);
      } else {
         // The spec handed on is the swapped one when the view is rotated a quarter turn.
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
   }
}
