package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Darkens (positive strength) or lightens (negative) each cell by strength times its squared
 * distance from the center over maxDistanceSquared, measured after scaling x and y by scaleX and
 * scaleY: nothing at the center, the full strength (-255..255) in the corners.
 */
public class VignetteScript extends PixelScript {

    private float strength;
    private float scaleX;
    private float scaleY;
    private float centerX;
    private float centerY;
    private float maxDistanceSquared;

    public VignetteScript(RenderScript rs) {
        super(rs);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setMaxDistanceSquared(float maxDistanceSquared) {
        this.maxDistanceSquared = maxDistanceSquared;
    }

    public void apply(Allocation in, Allocation out) {
        int width = in.getType().getX();
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            float dx = (i / 4 % width) * scaleX - centerX;
            float dy = (i / 4 / width) * scaleY - centerY;
            int alpha = value(c[i + 3]);
            float change = strength * (dx * dx + dy * dy) / maxDistanceSquared * alpha / 255f;
            for (int k = i; k < i + 3; k++) {
                c[k] = clamp(value(c[k]) - change, alpha);
            }
        }
        out.copyFrom(c);
    }
}
