/*
 * Pixelates an image: each output cell copies the input cell at the top-left corner of its
 * pixelSize square. Set the source with setInput and the size with setPixelSize before calling
 * apply. apply reads the set input, not its in argument, and writes the result to out.
 */
package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Gives every cell of each pixelSize square the input's cell at the square's top-left corner. */
public class PixelateScript extends PixelScript {

    private Allocation input;
    private int pixelSize;

    public PixelateScript(RenderScript rs) {
        super(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public void apply(Allocation in, Allocation out) {
        int width = input.getType().getX();
        // A size of zero or less acts as 1, so every cell copies itself.
        int size = Math.max(pixelSize, 1);
        byte[] src = cells(input);
        byte[] c = new byte[src.length];
        for (int i = 0; i < c.length; i += 4) {
            int x = i / 4 % width;
            int y = i / 4 / width;
            // Rounding x and y down to a multiple of size finds the square's corner: with size 4,
            // cell (6, 9) copies cell (4, 8).
            System.arraycopy(src, ((y - y % size) * width + x - x % size) * 4, c, i, 4);
        }
        out.copyFrom(c);
    }
}
