// Stand-in for the support RenderScript library (android.support.v8.renderscript): a Gaussian blur of
// each of the four byte channels, done in Java.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    /**
     * Neither rs nor e is checked here, while the library throws for an element other than U8 or
     * U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // The library throws RSIllegalArgumentException here, not IllegalArgumentException.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            sum += kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = input.width, h = input.height;
        byte[] tmp = new byte[input.data.length];
        pass(input.data, tmp, w, h, kernel, r, 4, w * 4, w);
        pass(tmp, out.data, w, h, kernel, r, w * 4, 4, h);
    }

    // Convolves along one axis: step is the byte distance of neighbours, line the distance of lines.
    private static void pass(byte[] src, byte[] dst, int w, int h, float[] k, int r, int step, int line, int len) {
        int lines = step == 4 ? h : w;
        for (int l = 0; l < lines; l++) {
            for (int p = 0; p < len; p++) {
                for (int c = 0; c < 4; c++) {
                    float v = 0;
                    for (int i = -r; i <= r; i++) {
                        int q = Math.min(len - 1, Math.max(0, p + i));
                        v += k[i + r] * (src[l * line + q * step + c] & 0xff);
                    }
                    dst[l * line + p * step + c] = (byte) Math.min(255, Math.round(v));
                }
            }
        }
    }
}
