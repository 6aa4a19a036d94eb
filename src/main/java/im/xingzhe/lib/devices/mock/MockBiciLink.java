/*
 * Implements BiciFileTransfer with fixed answers: no file name, a size of zero, and false from
 * both saveFile and removeFile, which never touch storage or throw.
 */
package im.xingzhe.lib.devices.mock;

import java.io.IOException;

import im.xingzhe.lib.devices.bici.BiciFileTransfer;

public class MockBiciLink implements BiciFileTransfer {

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public boolean saveFile(String bigFile) throws IOException {
        return false;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public boolean removeFile(String name) {
        return false;
    }
}
