/*
 * Streams GPX 1.1 text to an OutputStream through a buffered UTF-8 PrintWriter. Callers either
 * call setOutputStream and then the write methods in document order (header, begin track, open
 * segment, locations, close segment, end track, footer), or use open, writeName/writeDesc,
 * beginTrack, addTrackpoint, endTrack and close. In the second path, close adds the footer if it
 * is still missing. Nothing checks the order, and the writer must be set before any write.
 */
package im.xingzhe.gpx;

import android.content.Context;
import android.text.TextUtils;

import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a workout's track as GPX 1.1: header, one track with one segment of track points
 * (lat/lon, ele, time in UTC), footer.
 */
public class GpxWriter {

    private final Context context;
    /**
     * A literal Z plus the UTC zone set in the constructor: millis 0 formats as
     * 1970-01-01T00:00:00Z.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private PrintWriter writer;
    private boolean footerWritten;

    public GpxWriter(Context context) {
        this.context = context;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setOutputStream(OutputStream outputStream) {
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8"))));
        // A new stream starts with no footer, so close will write one.
        footerWritten = false;
    }

    public void writeHeader(Workout workout) {
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<gpx version=\"1.1\" creator=\"" + escape(context.getPackageName()) + "\""
                + " xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">");
        // A null workout, as open passes, leaves out the metadata element.
        if (workout != null) {
            writer.println("<metadata><time>" + timeFormat.format(new Date(workout.getStartTime())) + "</time></metadata>");
        }
    }

    public void writeBeginTrack(Workout workout) {
        writer.println("<trk>");
        writeName(workout);
        writeDesc(workout);
    }

    public void writeOpenSegment() {
        writer.println("<trkseg>");
    }

    public void writeLocation(Trackpoint point) {
        writer.print("<trkpt lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude() + "\">");
        writer.print("<ele>" + point.getAltitude() + "</ele>");
        // A time of 0 or less is treated as unknown, and the time element is left out.
        if (point.getTime() > 0) {
            writer.print("<time>" + timeFormat.format(new Date(point.getTime())) + "</time>");
        }
        writer.println("</trkpt>");
    }

    public void writeCloseSegment() {
        writer.println("</trkseg>");
    }

    public void writeEndTrack() {
        writer.println("</trk>");
    }

    public void writeFooter() {
        writer.println("</gpx>");
        footerWritten = true;
    }

    /** Starts a file: the header and an open track, for writeName, writeDesc and beginTrack. */
    public void open(OutputStream outputStream) {
        setOutputStream(outputStream);
        // open writes the trk start tag directly, so name and desc elements can follow before
        // beginTrack opens the segment.
        writeHeader(null);
        writer.println("<trk>");
    }

    public void writeName(Workout workout) {
        if (workout != null && !TextUtils.isEmpty(workout.getTitle())) {
            writer.println("<name>" + escape(workout.getTitle()) + "</name>");
        }
    }

    public void writeDesc(Workout workout) {
        if (workout != null && !TextUtils.isEmpty(workout.getDescription())) {
            writer.println("<desc>" + escape(workout.getDescription()) + "</desc>");
        }
    }

    public void beginTrack() {
        writeOpenSegment();
    }

    public void addTrackpoint(Trackpoint trackpoint) {
        writeLocation(trackpoint);
    }

    /** Ends the segment and the track that open() began. */
    public void endTrack() {
        writeCloseSegment();
        writeEndTrack();
    }

    public void flush() {
        writer.flush();
    }

    /** Writes the footer unless written, and closes the stream. */
    public void close() {
        // Before any setOutputStream, or after release, there is nothing to close.
        if (writer == null) {
            return;
        }
        // Avoids a second closing tag when writeFooter was already called.
        if (!footerWritten) {
            writeFooter();
        }
        writer.close();
    }

    public void release() {
        // Drops the writer without closing it; a later close returns at once.
        writer = null;
    }

    private static String escape(String text) {
        // Ampersands are replaced first; replacing them later would turn the &lt; produced for a <
        // into &amp;lt;. Example: a title "A & <B>" becomes "A &amp; &lt;B&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
