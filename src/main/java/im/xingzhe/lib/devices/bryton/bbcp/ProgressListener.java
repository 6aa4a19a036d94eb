/*
 * Receives integer progress updates and a final status when an operation finishes.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

public interface ProgressListener {
	void onProgress(int p);
	void onFinish(int status);
}
