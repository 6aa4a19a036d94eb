/*
 * Receives decoded FIT messages and session info, and a notice when a transfer's file is saved and
 * when it is fully decoded.
 */
package im.xingzhe.lib.devices.fit;

import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;

public interface FitCallback {

    void onMessage(Mesg mesg);

    void onFileSaved(FitTrans trans);

    void onFileInfo(SessionMesg fileInfo);

    void onFileComplete(FitTrans trans);

}
