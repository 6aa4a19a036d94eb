/*
 * Converts camera frames between NV21 YUV bytes and Android bitmaps, and saves bitmaps as JPEG
 * files. yuvToBitmap goes through an in-memory JPEG. bitmapToYuv reads the ARGB pixels and hands
 * them to argbToYuv420, which writes a full luma plane followed by interleaved chroma bytes.
 */
package im.xingzhe.record.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * YuvImage can only compress, not build a Bitmap, so the frame passes through a quality-80
     * JPEG. Any exception is printed and null is returned, so callers must check for null.
     */
    public static Bitmap yuvToBitmap(byte[] yuvData, int width, int height) {
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Recycles the passed bitmap, so the caller must not draw or read it afterwards. The returned
     * array holds width*height luma bytes plus half that again for chroma.
     */
    public static byte[] bitmapToYuv(Bitmap bitmap) {
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int[] argb = new int[inputWidth * inputHeight];

        bitmap.getPixels(argb, 0, inputWidth, 0, 0,  inputWidth, inputHeight);

        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        argbToYuv420(yuv, argb, inputWidth, inputHeight);

        bitmap.recycle();

        return yuv;
    }

    /**
     * The yuv array must hold at least width*height*3/2 bytes, and alpha is ignored. For example,
     * white (255,255,255) gives y = (56228 >> 8) + 16 = 235 and u = v = (128 >> 8) + 128 = 128.
     */
    public static void argbToYuv420(byte[] yuv, int[] argb, int width, int height) {
        int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int r, g, b, y, u, v;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                r = (argb[index] & 0xff0000) >> 16;
                g = (argb[index] & 0xff00) >> 8;
                b = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                y = ( (  66 * r + 129 * g +  25 * b + 128) >> 8) +  16;
                u = ( ( -38 * r -  74 * g + 112 * b + 128) >> 8) + 128;
                v = ( ( 112 * r -  94 * g -  18 * b + 128) >> 8) + 128;

                // A full Y plane followed by interleaved chroma samples (U then V), one pair
                //    for every 4 Y pixels.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Chroma is written only on even rows at even running pixel indexes, so with an
                // even width each pair stands for a 2x2 block of pixels.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (byte)((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    yuv[uvIndex++] = (byte)((v < 0) ? 0 : ((v > 255) ? 255 : v));
                }

                index++;
            }
        }
    }

    /**
     * 保存图片
     * @param bitmap 需要被保存的bitmap
     * @param path 文件路径；如果path或bitmap为null，则返回false；
     */
    public static boolean saveJpeg(Bitmap bitmap, String path) {
        if (path == null || bitmap == null) {
            return false;
        }
        boolean result = false;
        try {
            // Returns the compress result only when the stream was written and closed without
            // error. File or I/O failures are printed and false is returned.
            FileOutputStream out = new FileOutputStream(path);
            // 写入文件,100%质量
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            result = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
