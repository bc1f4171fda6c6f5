package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * What the editor's scripts share. Each runs its kernel over the cells of U8_4 allocations, read
 * and written through the RenderScript API: four bytes a cell (R, G, B, A, colours premultiplied
 * by alpha), row by row.
 */
abstract class PixelScript {

    PixelScript(RenderScript rs) {
    }

    static byte[] cells(Allocation allocation) {
        byte[] cells = new byte[allocation.getType().getX() * allocation.getType().getY() * 4];
        allocation.copyTo(cells);
        return cells;
    }

    static int value(byte b) {
        return b & 0xFF;
    }

    /** A premultiplied colour stays between 0 and its cell's alpha. */
    static byte clamp(float v, int alpha) {
        return (byte) Math.max(0, Math.min(alpha, Math.round(v)));
    }

    public void destroy() {
    }
}
