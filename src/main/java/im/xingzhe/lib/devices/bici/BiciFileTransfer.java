/*
 * Contract exposing a transferred file's name and size, with save and remove by name.
 */
package im.xingzhe.lib.devices.bici;

import java.io.IOException;

public interface BiciFileTransfer {

    String getFileName();

    boolean saveFile(String fileName) throws IOException;

    long getFileSize();

    boolean removeFile(String fileName);
}
