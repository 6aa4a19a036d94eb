/*
 * Static helpers for files on Android storage: building app and camera directories with a fixed
 * fallback path, saving bitmaps, gzip-compressing text to bytes or files and back, reading and
 * writing whole files, copying, deleting and naming files, and resolving Uri paths. Many methods
 * catch their own exceptions and signal failure through null, an empty string, false or a negative
 * or zero count, so callers must check results. The directory builders all go through
 * ensureDirectory, and several readers and writers share closeQuietly and deleteFile for cleanup.
 * No state is kept between calls.
 */
package im.xingzhe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import im.xingzhe.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 提供文件操作的工具类
 */
public class FileUtils {

    /**
     * 判断SDCard是否被挂载
     *
     * @return true, if sdcard is mounted
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 确保目录可用
     *
     * @param directory 要检查的目录
     * @return 如果目录可用，返回true
     */
    private static boolean ensureDirectory(File directory){
        // A path that exists as a regular file is treated like a missing directory, and mkdirs
        // then fails on it, so the result is false. An existing directory returns true without
        // touching the disk.
        if (!directory.exists() || !directory.isDirectory()){
            if (directory.mkdirs()){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * 确保目录可用
     *
     * @param dirPath 要检查的目录
     * @return 目录可用，true
     */
    public static boolean createDirectory(String dirPath){
        return ensureDirectory(new File(dirPath));
    }

    /**
     * 在外置存储创建目录。
     * 注意是特定目录：[sd卡]/xingzhe/。
     * 不要用在创建其他目录的项目中。
     *
     * @param subDirs 除xingzhe外的子目录
     * @return 如果目录创建成功，返回所创建目录的路径
     */
    public static String buildExternalDirectoryPath(String... subDirs){
        // Joins the external storage root, "xingzhe" and each sub name with the platform
        // separator; subDirs ("a", "b") yield <root>/xingzhe/a/b, and no subDirs yield
        // <root>/xingzhe.
        StringBuilder dir = new StringBuilder();
        dir.append(Environment.getExternalStorageDirectory());
        dir.append(File.separatorChar);
        dir.append("xingzhe");
        for (String sub : subDirs){
            dir.append(File.separatorChar);
            dir.append(sub);
        }
        String dirPath = dir.toString();
        // If the primary path cannot be created, the same sub path is tried under the fixed
        // fallback root; if that also fails the result is null and a toast is shown, so callers
        // must handle null.
        if (!FileUtils.createDirectory(dirPath)) {
            dirPath = buildFallbackDirectoryPath(subDirs);
            if (!FileUtils.createDirectory(dirPath)) {
                dirPath = null;
                App.getInstance().showToast("操作失败，行者无法在SD卡创建文件。");
            }
        }
        BikeLogger.logBike("fileutils buildExternalDirectoryPath path = " + dirPath);
        return dirPath;
    }

    /**
     * Same layout as the primary path but rooted at the fixed absolute /mnt/sdcard/xingzhe, and it
     * does not create anything itself.
     */
    private static String buildFallbackDirectoryPath(String... subDirs) {
        StringBuilder dir = new StringBuilder();
        dir.append(File.separatorChar);
        dir.append("mnt");
        dir.append(File.separatorChar);
        dir.append("sdcard");
        dir.append(File.separatorChar);
        dir.append("xingzhe");
        for (String sub : subDirs){
            dir.append(File.separatorChar);
            dir.append(sub);
        }
        return dir.toString();
    }

    /**
     * 在系统相机目录创建目录
     *
     * @param subDirName 所需创建的子目录名(不需要加'/')
     * @return 如果目录创建成功，返回所创建目录的路径
     */
    public static String buildSystemCameraDirectoryPath(String subDirName) {
        // The sub path is relative to the public storage root, giving DCIM/Camera/<subDirName>; a
        // name with a leading slash would double the separator.
        String subPath = Environment.DIRECTORY_DCIM + "/Camera/" + subDirName;
        File directory = Environment.getExternalStoragePublicDirectory(subPath);
        String dirPath = directory.getAbsolutePath();
        if (!FileUtils.createDirectory(dirPath)) {
            // Fallback and failure follow the same pattern as buildExternalDirectoryPath: fixed
            // /mnt/sdcard root, then null plus a toast.
            dirPath = "/mnt/sdcard/" + subPath;
            if (!FileUtils.createDirectory(dirPath)) {
                dirPath = null;
                App.getInstance().showToast("操作失败，行者无法在SD卡创建文件。");
            }
        }
        BikeLogger.logBike("fileutils buildSystemCameraDirectoryPath path = " + dirPath);
        return dirPath;
    }


    /**
     * 在指定文件夹中创建一个空文件
     * @param dir
     * @throws IOException
     */
    public static void createNoMediaFile(File dir) throws IOException{

        // A null or non-directory argument is ignored without error; only creating the marker file
        // can throw.
        if(dir == null || !dir.isDirectory()){
            return;
        }

        // The marker is an empty file; an existing one is left untouched, so repeated calls are
        // harmless.
        final File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()){
            noMedia.createNewFile();
        }

    }

    /**
     * 将一张位图保存为Png
     * @param bitmap 要保存的位图
     * @param filePath 保存文件的路径
     * @throws IOException
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String filePath)
            throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * 按指定格式和质量保存位图
     * @param bitmap 要保存的位图
     * @param filePath 保存文件的路径
     * @param format 压缩格式
     * @param quality 压缩质量
     * @throws IOException
     */
    public static void saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality)
            throws IOException{
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        // quality is passed straight to Bitmap.compress, which expects 0 to 100 and ignores it for
        // PNG.
        bitmap.compress(format, quality, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * 将字符串使用Gzip压缩到byte数组
     * @param str
     * @return result
     */
    public static byte[] gzipCompress(String str) {
        // Null or empty input returns null, as does any exception during compression.
        if (TextUtils.isEmpty(str)){
            return null;
        }
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gunzip = new GZIPOutputStream(out);
            gunzip.write(str.getBytes("UTF-8"));
            // The GZIP trailer is written on close, so the stream must be closed before
            // toByteArray; reading earlier would give truncated data.
            gunzip.close();
            out.flush();
            byte[] result = out.toByteArray();
            out.close();
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将字符串保存在Gzip压缩文件中
     *
     * @param text
     * @param path
     * @return md5Hex if success. null if failed.
     */
    public static String writeGzipFile(String text, String path) {

        // Empty text or empty path returns null before any file is touched.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(path)) {
            return null;
        }

        File gzipFile = new File(path);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gunzip = new GZIPOutputStream(out);
            // Opening the output stream creates or truncates the file at once, which is why the
            // catch block deletes it on any later failure.
            FileOutputStream fileOutputStream = new FileOutputStream(gzipFile);
            gunzip.write(text.getBytes("UTF-8"));
            gunzip.close();
            out.flush();
            byte[] result = out.toByteArray();
            fileOutputStream.write(result);
            fileOutputStream.flush();
            fileOutputStream.close();
            out.close();
            BikeLogger.logDebug("bici_bike", "path = " + gzipFile.getPath() + " size = " + gzipFile.length());
            // The checksum covers the compressed bytes written to disk, not the original text.
            return AppUtils.md5Hex(result);

        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written or empty file so a failed write leaves no stale output.
            if (gzipFile.exists()){
                gzipFile.delete();
            }
            return null;
        }

    }

    /**
     * 打开一个Gzip流 Writer
     * @param filePath
     * @return
     */
    public static Writer openGzipWriter(String filePath) throws IOException{
        // The caller owns the returned writer and must close it; the gzip trailer and buffered
        // text reach the file only on close.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        OutputStreamWriter writer = new OutputStreamWriter(new GZIPOutputStream(fileOutputStream), "UTF-8");
        return new BufferedWriter(writer);
    }

    /**
     * 读取Gzip压缩过的 字符串
     * @param path
     * @return
     */
    public static String readGzipFile(String path) {

        // Null or empty path returns null; a missing file or non-gzip content is caught below and
        // also returns null.
        if (path == null || "".equals(path)){
            return null;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            GZIPInputStream gunzip = new GZIPInputStream(fileInputStream);
            // 自定义缓冲区大小
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies decompressed data in chunks of up to 1024 bytes until the stream reports end.
            while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            gunzip.close();
            out.flush();
            byte[] data = out.toByteArray();
            out.close();
            fileInputStream.close();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the file stream on every path, including failures; closing it a second time
            // after the success path has no effect.
            closeQuietly(fileInputStream);
        }

    }

    /**
     * 解压缩字节数组为UTF-8编码的字符串
     * @param data
     * @return
     */
    public static String gzipDecompress(byte[] data){
        // Null or zero-length input returns null; bytes that are not gzip data make the stream
        // throw and also return null.
        if (data == null || data.length == 0){
            return null;
        }
        try{
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((offset = gunzip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            gunzip.close();
            out.flush();
            byte[] result = out.toByteArray();
            out.close();
            in.close();
            return new String(result, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取可读文件内容
     *
     * @param path
     * @return
     */
    public static String readFileText(String path){
        // Returns an empty string on any failure, so an empty file and an unreadable one look the
        // same to callers.
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(path);
            // The buffer is sized from available() and filled by a single read call.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 读取可读文件每一行的内容
     *
     * @param path
     * @return
     */
    public static String readFileLines(String path){
        // Lines are joined with no separator, so a file holding "a", "b" on two lines yields "ab".
        // The reader uses the platform default charset.
        String res = "";
        BufferedReader respReader = null;
        try {
            FileInputStream fin = new FileInputStream(path);
            respReader = new BufferedReader(new InputStreamReader(fin));
            String line;
            while ((line = respReader.readLine()) != null) {
                // Each += builds a new string, so cost grows with the square of the line count on
                // long files.
                res += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(respReader);
        }
        return res;
    }

    /**
     * Null is accepted so finally blocks can pass streams that were never opened; close errors are
     * only printed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取assets目录指定文件的文本内容
     *
     * @param fileName
     * @return
     */
    public static String readAssetText(String fileName) {
        // Reads from the application's assets; returns null when the file cannot be opened or
        // read.
        AssetManager am = App.getInstance().getAssets();
        String res = null;
        try {
            InputStream is = am.open(fileName);
            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            is.close();
            res = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 写入可读的文本文件
     * @param text
     * @param path
     */
    public static String writeTextFile(String text, String path){
        // getBytes uses the platform default charset. Since writeBytes deletes the file when a
        // write fails, the existence check turns that into a null result.
        writeBytes(text.getBytes(), path);
        return new File(path).exists() ? path : null;
    }

    /**
     * 写入二进制文件
     *
     * @param bytes
     * @param path
     */
    public static void writeBytes(byte[] bytes, String path){
        try {
            // Any existing file is removed before writing. All errors are swallowed, and a failed
            // write removes the file.
            deleteFile(path);
            FileOutputStream fout;
            fout = new FileOutputStream(path);
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            deleteFile(path);
        }
    }

    /**
     * 拷贝一个文件。
     * 注意，目标目录（并不是目标文件名）必须存在
     *
     * @param srcFile 源文件
     * @param destDir 目标目录
     * @param destFileName 目标文件名
     * @return 拷贝的字节数，如果拷贝失败，返回0、-1
     */
    public static long copyFile(File srcFile, File destDir, String destFileName) {
        // Returns -1 when a precondition fails, 0 when an IO error occurs, and otherwise the
        // source size; an empty source file also returns 0.
        if (!srcFile.exists()) {
            System.out.println("源文件不存在");
            return -1;
        } else if (!destDir.exists()) {
            System.out.println("目标目录不存在");
            return -1;
        } else if (destFileName == null) {
            System.out.println("文件名为null");
            return -1;
        }else {
            long byteCount = 0;
            FileChannel fcin = null;
            FileChannel fcout = null;
            try {
                fcin = new FileInputStream(srcFile).getChannel();
                fcout = new FileOutputStream(
                        new File(destDir, destFileName)).getChannel();
                // The returned count is the source size read before the transfer, not the count
                // reported by transferTo.
                byteCount = fcin.size();
                fcin.transferTo(0, fcin.size(), fcout);
                fcin.close();
                fcout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                byteCount = 0;
            } catch (IOException e) {
                e.printStackTrace();
                byteCount = 0;
            } finally {
                // Both channels are closed again on every path; this also covers a failure between
                // opening fcin and fcout.
                closeQuietly(fcin);
                closeQuietly(fcout);
            }
            return byteCount;
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 需要删除的文件的文件名
     * @return true if success, or false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; a directory or a missing path returns false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除指定目录下的全部文件。
     * 注意，不包含目录内的子目录。
     *
     * @param dirPath 目录路径
     * @return 如果目录存在，并且删除所有文件成功，返回true，否则返回false
     */
    public static boolean clearDirectory(String dirPath){
        boolean flag = false;
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符  
        if (!dirPath.endsWith(File.separator)) {
            // Adding the separator does not change which directory File resolves, since File drops
            // a trailing separator.
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // flag starts true here, so an existing directory with no regular files returns true.
        flag = true;
        // 删除文件夹中的所有文件，不包括子目录
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                // Stops at the first file that fails to delete; files already deleted stay
                // deleted, and subdirectories and their contents are never touched.
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        return flag;
    }

    /**
     * 通过Uri获得File绝对路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // Null Uri returns null; a Uri with no scheme is returned as its raw string, as with a
        // plain path.
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uri.toString();
        }
        // file Uris give their path directly; content Uris are looked up through the DATA column
        // and the first row is used; any other scheme, or no row, returns null.
        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 返回文件是否存在
     *
     * @param filePath
     * @return true 存在，false不存在
     */
    public static boolean fileExists(String filePath) {
        // Empty or null path returns false before a File is built.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return fileExists(file);
    }

    /**
     * 返回文件是否存在
     *
     * @param file
     * @return true 存在，false不存在
     */
    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 获取一个文件路径的文件名（包含扩展名）
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        } else {
            // Takes the text after the last separator: "/a/b.txt" gives "b.txt", while "b.txt"
            // with no separator and "/a/" with a trailing one both give "".
            int index = filePath.lastIndexOf(File.separator);
            int begin = index != -1 ? (index + 1) : -1;
            if (begin != -1 && begin < filePath.length()) {
                return filePath.substring(begin, filePath.length());
            } else {
                return "";
            }
        }
    }

    /**
     * 为指定路径添加后缀，以避免路径重复
     *
     * @param filePath
     * @return
     */
    public static String getUniqueFilePath(String filePath) {
        // Empty path returns null, a free path is returned unchanged, and a taken path gets a
        // numbered copy name.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                return getFilePathNumbered(filePath, 1);
            } else {
                return filePath;
            }
        }
    }

    /**
     * 添加后缀(表示几号副本)
     *
     * @param filePath
     * @param index
     * @return
     */
    private static String getFilePathNumbered(String filePath, int index) {
        // Inserts "(n)" before the last dot and keeps counting up until a free name is found.
        // Example: "/x/a.txt" with "/x/a(1).txt" taken gives "/x/a(2).txt". With no dot in the
        // file name, the number goes at the end.
        int dot = filePath.lastIndexOf(".");
        String subFix = "";
        String basePath = filePath;
        // The dot must come after the last separator, so "/x.d/file" is numbered as "/x.d/file(1)"
        // rather than splitting at the directory name.
        if (dot != -1 && dot > filePath.lastIndexOf(File.separator)) {
            subFix = filePath.substring(dot);
            basePath = filePath.substring(0, dot);
        }
        File file = new File(basePath + "(" + index + ")" + subFix);
        if (file.exists()) {
            // Recurses with the next number, one call per taken name, always testing the original
            // path rather than the previous numbered one.
            return getFilePathNumbered(filePath, index + 1);
        } else {
            // Returns an absolute path even when the input was relative, unlike the unchanged path
            // returned by getUniqueFilePath.
            return file.getAbsolutePath();
        }

    }

    /** The display name of a content or file uri. */
    public static String getFileName(Context context, Uri uri) {
        // Only content Uris are queried, for their display name column; a missing cursor or an
        // empty result falls through to the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }
}
