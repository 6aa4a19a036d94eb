/*
 * Takes the source file path and save key from a parameter map, passes them to the UpYun library
 * call and reports the returned string, or a failure, through the callback.
 */
package im.xingzhe.task;

import java.util.Map;

import upyun.api.utils.UpYunException;

public class ImageUploadTask<T> extends BaseCallbackTask {

    private Map<String, String> params;

    public ImageUploadTask(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void run() {
        // Missing map keys give null values to the upload call.
        String sourceFile = params.get("sourceFile");
        String targetFile = params.get("saveKey");
        try {
            String fileToken = upyun.api.utils.b_2.a(sourceFile, targetFile);
            callback.onResult(true, fileToken);
        } catch (UpYunException e) {
            e.printStackTrace();
            callback.onResult(false,null);
        }
    }


}
