/* Stand-in for the RenderScript support library's Allocation: a 2D U8_4 allocation held as bytes, R, G, B, A a cell, row by row (an ARGB_8888 bitmap's pixel layout on a device). */
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Allocation {

    /** A device keeps an ARGB_8888 pixel as R, G, B, A in memory; a desktop host may keep B, G, R, A. */
    private static final boolean HOST_BGRA = hostKeepsBgra();

    private final Type type;
    private final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.getX() * type.getY() * 4];
    }

    private static boolean hostKeepsBgra() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.BLUE);
        ByteBuffer pixel = ByteBuffer.allocate(4);
        probe.copyPixelsToBuffer(pixel);
        return pixel.get(0) != 0;
    }

    private static byte[] swapRedAndBlue(byte[] cells) {
        for (int i = 0; i < cells.length; i += 4) {
            byte b = cells[i];
            cells[i] = cells[i + 2];
            cells[i + 2] = b;
        }
        return cells;
    }

    /** The bitmap's pixels as they are in memory (premultiplied), like the platform's copy. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.data));
        if (HOST_BGRA) {
            swapRedAndBlue(allocation.data);
        }
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(HOST_BGRA ? swapRedAndBlue(data.clone()) : data));
    }

    public void copyTo(byte[] d) {
        System.arraycopy(data, 0, d, 0, data.length);
    }

    public void copyFrom(byte[] d) {
        System.arraycopy(d, 0, data, 0, data.length);
    }

    public void destroy() {
    }
}
