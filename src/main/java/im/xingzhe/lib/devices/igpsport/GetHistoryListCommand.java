/*
 * Encodes the history-list request as a FIT file at filePath, replacing any earlier file, and
 * returns the file's bytes, or null if any step throws. It contains only a file-id message, with
 * file type value 20 and creation time 0, and one event message built from EVENT_SOURCE with event
 * type 1; no activity ids are sent.
 */
package im.xingzhe.lib.devices.igpsport;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;

import java.io.File;
import java.io.FileInputStream;

public class GetHistoryListCommand extends BaseCommand {

    private String filePath;

    public GetHistoryListCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.getHistoryList;
    }

    @Override
    public byte[] encode() {
        try {
            // ---=== Section 0: Create FIT file ===---

            File dstFile = new File(filePath);
            // remove any previous file
            if (dstFile.exists()) {
                dstFile.delete();
            }

            FileEncoder encoder = new FileEncoder(dstFile);

            // ---=== Section 1: Init FileIdMesg ===---

            FileIdMesg fileIdMessage = new FileIdMesg();
            // The file type is looked up by its raw value through getByValue rather than a named
            // constant.
            fileIdMessage.setType(com.garmin.fit.File.getByValue(Short.valueOf((short) 20)));
            // set timestamp
            fileIdMessage.setTimeCreated(new DateTime(0));

            // ---=== Section 2: Create event message ===---

            EventMesg eventMessage = new EventMesg();

            eventMessage.setTimestamp(new DateTime(0));
            eventMessage.setEvent(Event.getByValue(Short.valueOf((short) EVENT_SOURCE)));
            eventMessage.setEventType(EventType.getByValue(Short.valueOf((short) 1)));

            // ---=== Section 3: Conver FIT file to Bytes ===---

            encoder.write(fileIdMessage);
            encoder.write(eventMessage);

            // done!
            encoder.close();

            FileInputStream inputFileStream = new FileInputStream(dstFile);
            byte[] byteOut = new byte[(int) dstFile.length()];
            inputFileStream.read(byteOut, 0, byteOut.length);

            inputFileStream.close();

            // These bytes are read after close, so they cover the whole written file.
            return byteOut;
        } catch (Exception e) {
        }
        // Reached only when an exception was caught above.
        return null;
    }

}
