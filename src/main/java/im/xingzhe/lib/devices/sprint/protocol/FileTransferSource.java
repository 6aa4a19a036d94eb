/*
 * Streams a file's bytes for TransferSource, taking the name and length straight from the File and
 * opening a FileInputStream lazily on the first read. Reset closes and drops that stream, so the
 * next read reopens the file at byte zero while the superclass restarts the packet sequence.
 */
package im.xingzhe.lib.devices.sprint.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件传输
 */
public class FileTransferSource extends TransferSource {

    private File file;
    private InputStream stream;

    public FileTransferSource(File file) throws IOException {
        this.file = file;
    }

    public FileTransferSource(String path) throws IOException {
        this(new File(path));
    }

    @Override
    public String getFileName() {
        return file != null ? file.getName() : null;
    }

    @Override
    public long getFileLength() {
        return file != null ? file.length() : 0;
    }

    @Override
    public int read() throws IOException {
        // A null file leaves stream null, so read reports end of data with -1.
        if (file != null && stream == null) {
            stream = new FileInputStream(file);
        }
        return stream != null ? stream.read() : -1;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        if (stream != null) {
            stream.close();
        }
        stream = null;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
