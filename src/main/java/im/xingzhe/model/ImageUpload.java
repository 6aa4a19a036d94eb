/*
 * Tracks one image's original path, compressed file path and upload URL; each stage counts as done
 * when its string is non-empty.
 */
package im.xingzhe.model;

import android.text.TextUtils;

/**
 * 用于判断当前图片是否已被压缩和上传
 */
public class ImageUpload {

    private String path;
    private String compressedPath;
    private String uploadUrl;

    public boolean isCompressed() {
        // Null and empty both count as not compressed; the check does not look at whether the file
        // exists.
        return !TextUtils.isEmpty(compressedPath);
    }

    public boolean isUploaded() {
        // Independent of isCompressed, so an image can report uploaded without having a compressed
        // path.
        return !TextUtils.isEmpty(uploadUrl);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
