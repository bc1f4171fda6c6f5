/* Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a Gaussian blur of a U8_4 allocation, one pass across and one down. */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element argument is ignored and four bytes a cell are always blurred here, whereas the
     * library accepts only U8 or U8_4 elements and throws for any other.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation in) {
        input = in;
    }

    /** 0 &lt; radius &lt;= 25, as on a device. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation out) {
        int w = input.getType().getX();
        int h = input.getType().getY();
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        byte[] src = new byte[w * h * 4];
        input.copyTo(src);
        byte[] across = new byte[src.length];
        blur(src, across, w, h, weights, r, 4, 4 * w);
        byte[] down = new byte[src.length];
        blur(across, down, h, w, weights, r, 4 * w, 4);
        out.copyFrom(down);
    }

    /** Blurs along lines of n cells `step` bytes apart; the lines are `next` bytes apart. */
    private static void blur(byte[] src, byte[] dst, int n, int lines, float[] weights, int r, int step, int next) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < n; i++) {
                for (int c = 0; c < 4; c++) {
                    float v = 0;
                    for (int k = -r; k <= r; k++) {
                        int j = Math.min(Math.max(i + k, 0), n - 1);
                        v += weights[k + r] * (src[line * next + j * step + c] & 0xFF);
                    }
                    dst[line * next + i * step + c] = (byte) Math.min(255, Math.round(v));
                }
            }
        }
    }

    public void destroy() {
    }
}
