/*
 * Copies a binary from an APK raw resource or asset into a file and marks it executable by running
 * chmod in a child process. installBinary targets the "bin" app directory. installBinaryForAbi
 * acts only on ARM ABIs and turns any exception into a false result.
 */
package im.xingzhe.common.keepalive;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryInstaller
{
    public static final String BIN_DIR = "bin";
    private static final String TAG = "b";

    /**
     * 将二进制文件拷贝到指定路径下，并设置权限
     *
     * @param outFile   输出文件路径
     * @param inputRes  输入资源
     * @param mode      权限
     *
     * @see InputStream
     */
    private static void copyAndChmod(File outFile, InputStream inputRes, String mode) throws IOException, InterruptedException {
        String outPath = outFile.getAbsolutePath();
        // The output is opened before copying, so an existing file is truncated and overwritten.
        FileOutputStream res = new FileOutputStream(outFile);
        try {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((len = inputRes.read(buf)) > 0) {
                res.write(buf, 0, len);
            }
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                res.close();
            } finally {
                inputRes.close();
            }
        }
        // Blocks until chmod exits; its exit code is not checked, so a failed chmod raises nothing
        // here.
        Runtime.getRuntime().exec("chmod " + mode + " " + outPath).waitFor();
    }

    /**
     * 从raw复制二进制
     *
     * @see #copyAndChmod(File, InputStream, String)
     */
    public static void installFromRaw(Context context, int rawId, File outFile, String mode) throws IOException, InterruptedException {
        copyAndChmod(outFile, context.getResources().openRawResource(rawId), mode);
    }

    /**
     * 从assets复制二进制
     *
     * @see #copyAndChmod(File, InputStream, String)
     */
    public static void installFromAssets(Context context, String assetPath, File outFile, String mode) throws IOException, InterruptedException {
        copyAndChmod(outFile, context.getAssets().open(assetPath), mode);
    }

    /**
     * 根据指定的abi安装二进制文件
     *
     * @param context
     * @param target    输出目录名（应用私有目录）
     * @param fileName  assets中的文件名
     * @return 是否安装成功
     */
    public static boolean installBinaryForAbi(Context context, String target, String fileName) {
        // Only the primary ABI is tested: "armeabi-v7a" and "arm64-v8a" pass, "x86" returns false.
        String abi = Build.CPU_ABI;
        Log.d(TAG, "abi = " + abi);

        // 仅处理arm系列的架构
        if (!abi.startsWith("arm")) {
            return false;
        }

        try {
            // 复制assets二进制文件
            File binaryFile = new File(context.getDir(target, 0), fileName);
            // 0755 gives the owner read/write/execute and everyone else read/execute.
            installFromAssets(context, fileName, binaryFile, "0755");
        } catch (Exception e) {
            Log.e(TAG, "installBinary failed: " + e);
            return false;
        }

        return true;
    }

    public static void installBinary(Context context, String asset) {
        installBinaryForAbi(context, BIN_DIR, asset);
    }
}
