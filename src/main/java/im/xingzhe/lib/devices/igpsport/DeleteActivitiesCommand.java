/*
 * Encodes a request naming activities as a FIT file at filePath, replacing any earlier file, then
 * reads it back and returns its bytes. The file holds a file-id message, one event message whose
 * event type marks this request, and one activity message per id. Any exception along the way
 * results in null.
 */
package im.xingzhe.lib.devices.igpsport;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.ActivityMesg;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class DeleteActivitiesCommand extends BaseCommand {

    private String filePath;
    /**
     * Ids are written in list order; an empty list yields only the file-id and event messages.
     */
    private List<Long> activityIds;

    public DeleteActivitiesCommand(String filePath, List<Long> activityIds) {
        this.filePath = filePath;
        this.activityIds = activityIds;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.delteMultiActivities;
    }

    @Override
    public byte[] encode() {
        try {
            // create file w/ specified path
            File dstFile = new File(filePath);
            // remove any previous file
            if (dstFile.exists()) {
                dstFile.delete();
            }

            FileEncoder encoder = new FileEncoder(dstFile);

            // setup FileIdMesg
            FileIdMesg fileIdMessage = new FileIdMesg();
            fileIdMessage.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);

            // write event message
            EventMesg eventMessage = new EventMesg();
            eventMessage.setTimestamp(new DateTime(0));
            // The event value comes from EVENT_SOURCE; the event type value 4 differs from the
            // values the other command classes use.
            eventMessage.setEvent(Event.getByValue(Short.valueOf((short) EVENT_SOURCE)));
            eventMessage.setEventType(EventType.getByValue(Short.valueOf((short) 4)));

            encoder.write(fileIdMessage);
            encoder.write(eventMessage);

            // one message per activity id
            for (long activityId : activityIds) {
                ActivityMesg activityURLMessage = new ActivityMesg();
                // Each id fills both the FIT timestamp and the local timestamp of its message.
                activityURLMessage.setTimestamp(new DateTime(activityId));
                activityURLMessage.setLocalTimestamp(activityId);
                encoder.write(activityURLMessage);
            }

            // done!
            encoder.close();

            // return data
            FileInputStream inputFileStream = new FileInputStream(dstFile);
            // The file is read only after close, so the buffer covers everything the encoder
            // wrote; the length is cast to int.
            byte[] byteOut = new byte[(int) dstFile.length()];
            inputFileStream.read(byteOut, 0, byteOut.length);
            inputFileStream.close();

            return byteOut;
        } catch (Exception e) {
        }

        // Reached only when an exception was caught above.
        return null;
    }
}
