package im.xingzhe.lib.devices.fit;

import com.garmin.fit.dh;
import com.garmin.fit.fa;

/**
 * Typed results for one file. onFileComplete follows the last onMessage.
 */
public interface FitCallback {

    void onMessage(dh mesg);

    void onFileSaved(FitTrans trans);

    void onFileInfo(fa fileInfo);

    void onFileComplete(FitTrans trans);

}
