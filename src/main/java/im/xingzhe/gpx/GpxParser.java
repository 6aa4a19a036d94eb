/*
 * Imports a GPX file into a Lushu route and its stored track points using a SAX parser. importGpx
 * or reimportGpx saves the Lushu first so it has an id, then streams the file. startElement
 * creates track points and note points from lat/lon attributes, characters accumulates element
 * text, and endElement applies names and descriptions. At the end of the track it flushes points,
 * saves waypoints and marks the route imported. Track points are written in batches while a
 * running distance is summed between consecutive points, and a parse failure deletes the route.
 */
package im.xingzhe.gpx;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.Waypoint;
import im.xingzhe.util.GeoUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxParser extends DefaultHandler {
    /**
     * Points are held in memory until this many accumulate and are then saved together; any
     * remainder is flushed when the track ends.
     */
    private static final int BATCH_SIZE = 512;

    private static final String TAG_TRACKPOINT = "",
        TAG_TRACK = "",
        TAG_NOTEPOINT = "",
        TAG_DISTANCE = "distance",
        TAG_NAME = "name",
        TAG_DESC = "desc";

    private static final String
        ATTR_LAT = "lat",
        ATTR_LON = "lon";

    /**
     * Text of the element being read, built up over several characters calls and reset to null
     * after every end tag.
     */
    private String currentText;
    private Lushu lushu;
    private List<Waypoint> waypoints = new ArrayList<>();
    private List<Notepoint> notepoints = new ArrayList<>();
    private List<LushuPoint> pendingPoints = new ArrayList<>(BATCH_SIZE);
    private Waypoint currentWaypoint;
    private Notepoint currentNotepoint;
    /**
     * Gathers the name and desc of the open note point until its end tag joins them into that
     * point's title.
     */
    private NoteTextBuffer noteBuffer = new NoteTextBuffer();
    /**
     * Previous accepted track point; each new point adds its distance from this one to
     * totalDistance, which is used only when the route has no distance of its own.
     */
    private LushuPoint lastPoint;
    private double totalDistance;

    public GpxParser(Lushu lushu) {
        this.lushu = lushu;
    }


    public static long importGpx(File gpxFile) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();

        // The route is saved before parsing so lushu.getId() is valid for the track points that
        // reference it; imported stays false until finishTrack completes.
        Lushu lushu = new Lushu();
        lushu.setImported(false);
        lushu.setSport(3);
        lushu.setCreateTime(System.currentTimeMillis());
        String title = gpxFile.getName();
        if (title.endsWith("")) {
            title = title.substring(0, title.indexOf(""));
            lushu.setTitle(title);
        }
        lushu.setUuid(UUID.randomUUID().toString());
        lushu.setSourceType(2);
        lushu.setServerType(1);
        lushu.setUserId(AppSettings.getInstance().getUserId());
        lushu.setFileName(gpxFile.getName());
        lushu.save();

        GpxParser xmlParser = new GpxParser(lushu);
        // Any parse failure deletes the route and returns 0 in place of an id.
        try {
            parser.parse(gpxFile, xmlParser);
        }
        catch (Exception e) {
            e.printStackTrace();
            lushu.delete();
            return 0;
        }
        return lushu.getId();
    }

    /**
     * Re-parses into a given route, or into a new one when null, after deleting its old points.
     * Unlike importGpx it reports nothing to the caller, and a parse error deletes the route. A
     * createTime of 0 is treated as unset.
     */
    public static void reimportGpx(File gpxFile, Lushu existLushu) {
        if (existLushu == null) {
            existLushu = new Lushu();
            existLushu.setUuid(UUID.randomUUID().toString());
            existLushu.setServerType(1);
            existLushu.setUserId(AppSettings.getInstance().getUserId());
            existLushu.setSport(3);
        }
        if (existLushu.getCreateTime() == 0) {
            existLushu.setCreateTime(System.currentTimeMillis());
        }
        existLushu.setFileName(gpxFile.getName());
        existLushu.save();
        LushuPoint.deleteByLushuId(existLushu.getId());	//删除旧记录的所有轨迹点

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            GpxParser xmlParser = new GpxParser(existLushu);
            try {
                parser.parse(gpxFile, xmlParser);
            } catch (Exception e) { //这里不抛异常，可以在解析错误的情况下pass掉
                e.printStackTrace();
                existLushu.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A single element's text can arrive over several calls, so the pieces are appended until
        // the end tag.
        String newText = new String(ch, start, length);
        if (currentText == null) {
            currentText = newText;
        }
        else {
            currentText += newText;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals(TAG_TRACKPOINT)) {
            addTrackPoint(attributes);
        } else if (localName.equals(TAG_NOTEPOINT)) {
            addNotepoint(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals(TAG_NAME)) {
            applyName();
        }
        else if (localName.equals(TAG_DESC)) {
            applyDesc();
        }
        else if (localName.equals(TAG_TRACK)) {
            finishTrack();
        }
        else if (localName.equals(TAG_NOTEPOINT)) {
            finishNotepoint();
        }
        // Cleared after every end tag so that text from one element never carries into the next.
        currentText = null;
    }

    // external entities resolve to nothing, so a file cannot pull in other resources
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        return new InputSource(new StringReader(""));
    }

    private void parseDistance() {
        if (currentText != null) {
            try {
                double distance = Double.parseDouble(currentText);
                distance *= 1000;
                lushu.setDistance(distance);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inside a note point the name goes to the buffer. Otherwise it sets the route title only when
     * none exists yet, so the first name seen wins.
     */
    private void applyName() {
        if (this.currentText != null) {
            if (this.currentNotepoint != null) {
                this.noteBuffer.title = this.currentText.trim();
                return;
            }
            if (TextUtils.isEmpty(this.lushu.getTitle())) {
                this.lushu.setTitle(this.currentText.trim());
            }
        }
    }

    private void applyDesc() {
        if (this.currentText != null) {
            if (this.currentNotepoint != null) {
                this.noteBuffer.description = this.currentText.trim();
            }
        }
    }

    /**
     * Flushes the last partial batch and stores the note points as JSON on the route. The summed
     * distance is used only when no distance was already set.
     */
    private void finishTrack() {
        flushPoints();
        for (Waypoint point : waypoints) {
            point.save();
        }
        lushu.setNotepointJsonArray(Notepoint.toJsonArray(notepoints));
        if (lushu.getDistance() == 0) {
            lushu.setDistance(totalDistance);
        }
        lushu.setImported(true);    // success finish import
        lushu.save();
    }

    private void addNotepoint(Attributes attributes) throws SAXException {
        LatLng latLng = parseLatLng(attributes);
        if (latLng == null) {
            return;
        }
        // Added to the list now and becomes the target of the following name and desc, with its
        // title filled in by finishNotepoint.
        currentNotepoint = new Notepoint();
        currentNotepoint.setLatitude(latLng.latitude);
        currentNotepoint.setLongitude(latLng.longitude);
        notepoints.add(currentNotepoint);
    }

    private void finishNotepoint() {
        // A waypoint without coordinates has no note point, so its text is dropped.
        if (currentNotepoint != null) {
            currentNotepoint.setTitle(noteBuffer.buildText());
        }
        noteBuffer.clear();
        currentNotepoint = null;
    }

    /**
     * Points without usable lat/lon are skipped and lastPoint stays on the previous valid point.
     * For example, with points A, B and C where B is invalid, the distance from A to C is added.
     */
    private void addTrackPoint(Attributes attributes) throws SAXException {
        LatLng latLng = parseLatLng(attributes);
        if (latLng == null) {
            return;
        }
        LushuPoint point = new LushuPoint();
        point.setLushuId(lushu.getId());
        point.setLatlng(latLng);
        addPoint(point);
        if (lastPoint != null) {
            totalDistance += distanceBetween(lastPoint, point);
        }
        lastPoint = point;
    }

    private void addPoint(LushuPoint point) {
        pendingPoints.add(point);
        // An equality check is enough because each flush clears the list, so its size never passes
        // BATCH_SIZE; the 512th point triggers a save.
        if (pendingPoints.size() == BATCH_SIZE) {
            flushPoints();
        }
    }

    private void flushPoints() {
        // Avoids calling savePoints with an empty list, for example when the total number of
        // points is an exact multiple of the batch size.
        if (pendingPoints.size() == 0) {
            return;
        }
        LushuPoint.savePoints(pendingPoints);
        pendingPoints.clear();
    }

    private static double distanceBetween(LushuPoint from, LushuPoint to) {
        return GeoUtils.distance(from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude());
    }

    /**
     * Returns null when either attribute is missing or is not a number; the parse error is printed
     * and swallowed.
     */
    private LatLng parseLatLng(Attributes attributes) {
        String lat = attributes.getValue(ATTR_LAT);
        String lon = attributes.getValue(ATTR_LON);
        if ((lat != null) && (lon != null)) {
            LatLng latLng = null;
            try {
                latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return latLng;
        }
        return null;
    }
}
