package im.xingzhe.chat;

import android.content.Context;

/**
 * The chat side's model of the app: what the chat code keeps for this device.
 */
public class DemoModel {
    protected Context context;

    public DemoModel(Context context) {
        this.context = context;
    }
}
