// Stand-in for the support RenderScript library (android.support.v8.renderscript): the pixel bytes of a
// 4-byte-per-pixel Bitmap, held in Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final int width;
    final int height;
    final byte[] data;

    private Allocation(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * rs is ignored here, while the library ties the allocation to that context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        return new Allocation(bitmap.getWidth(), bitmap.getHeight(), buffer.array());
    }

    public Element getElement() {
        return Element.U8_4;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}
