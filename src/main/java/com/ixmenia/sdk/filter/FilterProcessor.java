/*
 * Static helpers that run a RenderScript effect or a plain pixel loop on a bitmap. The slider
 * helpers take a script, input and output allocations and a result bitmap from the caller. Each
 * sets the script's parameters from one value, runs it from input to output, copies the output
 * into the result bitmap and returns that bitmap; the caller owns and frees those objects.
 * applyRoundedCorners works on an int pixel array instead. The flip/rotate, overlay and
 * displacement methods each create their own context, allocations and script and destroy them
 * before returning.
 */
package com.ixmenia.sdk.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.ixmenia.script.ContrastScript;
import com.ixmenia.script.DisplacementScript;
import com.ixmenia.script.ExposureScript;
import com.ixmenia.script.FlipRotateScript;
import com.ixmenia.script.OverlayScript;
import com.ixmenia.script.PixelateScript;
import com.ixmenia.script.SaturationScript;
import com.ixmenia.script.VignetteScript;
import com.ixmenia.script.WarmthScript;

public class FilterProcessor {

    public static Bitmap applyExposure(ExposureScript exposureFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int exposureValue) {
        exposureFilter.setExposure(exposureValue);

        int[] mapping = new int[256];

        for (int i = 0; i < mapping.length; ++i) {
            // Builds a 256-entry curve that keeps entry 0 at 0 and moves mid-tones most, since the
            // sine peaks near i = 128: with exposureValue 100, entry 128 becomes (int)(128 +
            // 99.998) = 227, and with -100 it becomes 28. Entries are not clamped here.
            mapping[i] = (int) (i + Math.sin(i * Math.PI / 255.0) * exposureValue);
        }

        exposureFilter.setMapping(mapping);
        exposureFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);

        return resultBitmap;
    }

    public static Bitmap applyContrast(ContrastScript contrastFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int contrastValue) {
        contrastFilter.setContrast(contrastValue);

        contrastFilter.apply(inputAllocation, outputAllocation);

        outputAllocation.copyTo(resultBitmap);

        return resultBitmap;
    }

    public static Bitmap applyVignette(VignetteScript vignetteFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int vignetteValue) {
        // Geometry is given in a square whose side d is the longer edge: a 400x300 bitmap gives d
        // = 400, centre (200, 200), scaleX 1, scaleY 400/300 ≈ 1.33 and a squared centre-to-corner
        // distance of 80000.
        float d = Math.max(resultBitmap.getWidth(), resultBitmap.getHeight());
        float centerX = d * 0.5f;
        float centerY = 0.5f * d;
        float scaleX = 1f * d / resultBitmap.getWidth();
        float scaleY = d * 1f / resultBitmap.getHeight();
        // A value of -100..100 becomes -255..255.
        vignetteFilter.setStrength(vignetteValue * 2.55f);
        vignetteFilter.setScaleX(scaleX);
        vignetteFilter.setScaleY(scaleY);
        vignetteFilter.setCenterX(centerX);
        vignetteFilter.setCenterY(centerY);
        vignetteFilter.setMaxDistanceSquared(centerX * centerX + centerY * centerY);
        vignetteFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);
        return resultBitmap;
    }

    public static Bitmap applySaturation(SaturationScript saturationFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int saturationValue) {
        saturationFilter.setSaturation(saturationValue);
        saturationFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);

        return resultBitmap;
    }

    public static Bitmap applyWarmth(WarmthScript warmthFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int warmthValue) {
        // Positive values set red to half and green to a third, using integer division, so 60
        // gives red 30 and green 20. Negative values set only blue, so -40 gives blue 40.
        if (warmthValue >= 0) {
            warmthFilter.setRed(warmthValue / 2);
            warmthFilter.setGreen(warmthValue / 3);
            warmthFilter.setBlue(0);
        } else {
            warmthFilter.setRed(0);
            warmthFilter.setGreen(0);
            warmthFilter.setBlue(-warmthValue);
        }

        warmthFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);

        return resultBitmap;
    }


    public static Bitmap applyPixelate(PixelateScript pixelateFilter, Allocation inputAllocation, Allocation outputAllocation, Bitmap resultBitmap, int pixelateValue) {
        pixelateFilter.setInput(inputAllocation);
        pixelateFilter.setPixelSize(pixelateValue);
        pixelateFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(resultBitmap);

        return resultBitmap;
    }

    // Clears the pixels outside the arc of each corner.
    public static Bitmap applyRoundedCorners(Bitmap bitmap, int[] pixels, int w, int h, int radius) {
        // 0 is fully transparent black; setHasAlpha marks the bitmap as having alpha so those
        // cleared pixels are treated as transparent.
        int color = 0;

        bitmap.setHasAlpha(true);

        int radiusSquared = radius * radius;

        // Top-left corner: each row is scanned from the outer edge inward and stops at the first
        // pixel inside the circle centred radius pixels in from both edges. With radius 10, row 5
        // clears columns 0 and 1, since 25 + 100 and 25 + 81 exceed 100, and stops at column 2,
        // where 25 + 64 = 89.
        for (int i = 0; i < radius; ++i) {
            for (int j = 0; j < radius; ++j) {
                if ((i - radius) * (i - radius) + (j - radius) * (j - radius) > radiusSquared) {
                    pixels[i * w + j] = color;
                } else {
                    break;
                }
            }
        }

        // Top-right corner: same test with columns counted back from w - 1, so the circle's centre
        // sits radius pixels in from the right edge.
        for (int i = 0; i < radius; ++i) {
            for (int j = w - 1; j >= w - radius; --j) {
                if ((i - radius) * (i - radius) + (j - w + radius) * (j - w + radius) > radiusSquared) {
                    pixels[i * w + j] = color;
                } else {
                    break;
                }
            }
        }

        // The bottom corners mirror the top ones, with rows measured up from h.
        for (int i = h - radius; i < h; ++i) {
            for (int j = 0; j < radius; ++j) {
                if ((i - h + radius) * (i - h + radius) + (j - radius) * (j - radius) > radiusSquared) {
                    pixels[i * w + j] = color;
                } else {
                    break;
                }
            }
        }

        for (int i = h - radius; i < h; ++i) {
            for (int j = w - 1; j >= w - radius; --j) {
                if ((i - h + radius) * (i - h + radius) + (j - w + radius) * (j - w + radius) > radiusSquared) {
                    pixels[i * w + j] = color;
                } else {
                    break;
                }
            }
        }

        // Writes the whole array back, so radius 0 skips every loop and restores the original
        // pixels.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    public static Bitmap applyFlipRotate(Activity activity, Bitmap bitmap, int effect) {
        Allocation outputAllocation = null;
        Bitmap result = null;

        RenderScript renderScript = RenderScript.create(activity);
        FlipRotateScript flipRotateFilter = new FlipRotateScript(renderScript);

        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);

        flipRotateFilter.setInput(inputAllocation);
        flipRotateFilter.setWidth(bitmap.getWidth());
        flipRotateFilter.setHeight(bitmap.getHeight());

        // Effects 1 and 2 keep the size and 3 and 4 swap width and height. Any other effect leaves
        // outputAllocation null, so nothing is copied and null is returned.
        switch (effect) {
            case 1:
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                outputAllocation = Allocation.createFromBitmap(renderScript, result);
                flipRotateFilter.flipHorizontal(outputAllocation, outputAllocation);
                break;
            case 2:
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                outputAllocation = Allocation.createFromBitmap(renderScript, result);
                flipRotateFilter.flipVertical(outputAllocation, outputAllocation);
                break;
            case 3:
                // A 400x300 bitmap rotates into a 300x400 result.
                result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
                outputAllocation = Allocation.createFromBitmap(renderScript, result);
                flipRotateFilter.rotateLeft(outputAllocation, outputAllocation);
                break;
            case 4:
                result = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
                outputAllocation = Allocation.createFromBitmap(renderScript, result);
                flipRotateFilter.rotateRight(outputAllocation, outputAllocation);
                break;
        }
        if (outputAllocation != null) {
            outputAllocation.copyTo(result);
            outputAllocation.destroy();
        }
        // The context and every object made from it are freed on each call, so repeated calls keep
        // no RenderScript state.
        inputAllocation.destroy();
        flipRotateFilter.destroy();

        renderScript.destroy();
        return result;
    }

    public static Bitmap applyOverlay(Activity activity, Bitmap bitmap, int effectID) {
        // The result is always ARGB_8888; with effectID -1 it is returned as an unchanged copy of
        // the input.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = RenderScript.create(activity);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        OverlayScript overlayFilter = new OverlayScript(renderScript);

        if (effectID != -1) {
            // effectID is a drawable resource that is decoded into a bitmap and bound as the
            // overlay; its allocation is freed right after use.
            Allocation filterToApply = Allocation.createFromBitmap(renderScript, BitmapFactory.decodeResource(activity.getResources(), effectID));
            overlayFilter.setOverlay(filterToApply);
            overlayFilter.apply(inputAllocation, outputAllocation);
            outputAllocation.copyTo(result);
            filterToApply.destroy();
        }

        inputAllocation.destroy();
        outputAllocation.destroy();

        overlayFilter.destroy();
        renderScript.destroy();

        return result;
    }

    public static Bitmap applyDisplacement(Activity activity, Bitmap bitmap, Bitmap displaceBitmap) {
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        RenderScript renderScript = RenderScript.create(activity);

        DisplacementScript displacementFilter = new DisplacementScript(renderScript);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        // Created from the result copy, so the output has the image's size and config.
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, result);

        Allocation tmpAllocation = Allocation.createFromBitmap(renderScript, displaceBitmap);
        displacementFilter.setDisplacementMap(tmpAllocation);
        // Scale factors relate image size to map size: a 1000-pixel-wide image with a
        // 250-pixel-wide map gives scaleX 4.
        displacementFilter.setScaleX(bitmap.getWidth() * 1f / displaceBitmap.getWidth());
        displacementFilter.setScaleY(bitmap.getHeight() * 1f / displaceBitmap.getHeight());
        displacementFilter.setMapWidth(displaceBitmap.getWidth());
        displacementFilter.setMapHeight(displaceBitmap.getHeight());

        displacementFilter.apply(inputAllocation, outputAllocation);
        outputAllocation.copyTo(result);

        tmpAllocation.destroy();
        inputAllocation.destroy();
        outputAllocation.destroy();

        displacementFilter.destroy();
        renderScript.destroy();
        return result;
    }

}
