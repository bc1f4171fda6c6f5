package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Flips or turns the input (width by height cells) into the output allocation, which for a turn
 * is height by width. The kernels read only the input set with setInput.
 */
public class FlipRotateScript extends PixelScript {

    private Allocation input;
    private int width;
    private int height;

    public FlipRotateScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void flipHorizontal(Allocation in, Allocation out) {
        remap(out, 1);
    }

    public void flipVertical(Allocation in, Allocation out) {
        remap(out, 2);
    }

    /** A quarter turn anticlockwise. */
    public void rotateLeft(Allocation in, Allocation out) {
        remap(out, 3);
    }

    /** A quarter turn clockwise. */
    public void rotateRight(Allocation in, Allocation out) {
        remap(out, 4);
    }

    private void remap(Allocation out, int kind) {
        int outWidth = out.getType().getX();
        byte[] src = cells(input);
        byte[] c = new byte[src.length];
        for (int i = 0; i < c.length; i += 4) {
            int x = i / 4 % outWidth;
            int y = i / 4 / outWidth;
            int sx = kind == 1 ? width - 1 - x : kind == 2 ? x : kind == 3 ? width - 1 - y : y;
            int sy = kind == 1 ? y : kind == 2 ? height - 1 - y : kind == 3 ? x : height - 1 - x;
            System.arraycopy(src, (sy * width + sx) * 4, c, i, 4);
        }
        out.copyFrom(c);
    }
}
