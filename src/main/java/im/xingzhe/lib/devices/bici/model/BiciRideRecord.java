/*
 * Decodes one ride summary from a 60-byte big-endian record and keeps the values in plain fields
 * with getters and setters. The constructor reads the fields in wire order, which differs from the
 * order of the field declarations. It converts the start and end device times through
 * BiciTimeCodec.decodeTime and formats each once into text in the default time zone. Nothing else
 * is derived, and each setter changes a single field, so the time strings and the times can drift
 * apart after a set.
 */
package im.xingzhe.lib.devices.bici.model;

import im.xingzhe.lib.devices.bici.BiciTimeCodec;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

public class BiciRideRecord {

    private byte synchronize;
    private byte ridingStatus;
    private long startTime;
    private String startTimeText;
    private long endTime;
    private String endTimeText;

    private short pauseTimes;
    private int pauseDuration;
    private int originalDuration;
    private int originalDistance;
    private short maxSpeed;
    private short avgSpeed;
    private short elevationLoss;
    private short elevationGain;
    private short count;


    private int duration;
    private int distance;

    private short calorie;

    private int startCadence;
    private int endCadence;
    private int startWheel;
    private int endWheel;

    /**
     * Needs at least 60 bytes; a shorter array throws BufferUnderflowException partway through,
     * and any bytes after offset 60 are ignored.
     */
    public BiciRideRecord(final byte[] value){
        ByteBuffer buffer = ByteBuffer.wrap(value);
        // synchronize and ridingStatus are single signed bytes at offsets 0 and 1.
        synchronize = buffer.get();
        ridingStatus = buffer.get();
        // pauseTimes sits at offset 2, before the two times, even though it is declared after
        // them; moving this read would shift every later field.
        pauseTimes = buffer.getShort();

        String format = "yyyy-MM-dd HH:mm:ss";
        // A per-call formatter keeps SimpleDateFormat, which is not thread-safe, out of shared
        // state; it uses the default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Start time is at offset 4 and end time at offset 8; each decoded long is formatted as
        // epoch milliseconds.
        startTime = BiciTimeCodec.decodeTime(buffer.getInt());
        startTimeText = simpleDateFormat.format(startTime);

        endTime = BiciTimeCodec.decodeTime(buffer.getInt());
        endTimeText = simpleDateFormat.format(endTime);

        // Three 4-byte ints at offsets 12, 16 and 20.
        pauseDuration = buffer.getInt();
        originalDuration = buffer.getInt();
        originalDistance = buffer.getInt();

        // Five signed shorts at offsets 24 to 33; a raw value above 32767 reads back negative.
        maxSpeed = buffer.getShort();
        avgSpeed = buffer.getShort();
        elevationLoss = buffer.getShort();
        elevationGain = buffer.getShort();
        count = buffer.getShort();

        // calorie is a short at offset 34, between count and duration on the wire.
        calorie = buffer.getShort();

        // duration and distance, at offsets 36 and 40, are stored apart from originalDuration and
        // originalDistance; the parser does not relate the two pairs.
        duration = buffer.getInt();
        distance = buffer.getInt();

        // The last four ints fill offsets 44 to 59, ending the 60-byte record.
        startCadence = buffer.getInt();
        endCadence = buffer.getInt();
        startWheel = buffer.getInt();
        endWheel = buffer.getInt();
    }

    @Override
    public String toString() {
        // Prints each time both as its raw long and as the text formatted at construction.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n synchronize = ");
        stringBuilder.append(synchronize);
        stringBuilder.append("\n ridingStatus = ");
        stringBuilder.append(ridingStatus);
        stringBuilder.append("\n startTime = ");
        stringBuilder.append(startTime);
        stringBuilder.append(" , ");
        stringBuilder.append(startTimeText);
        stringBuilder.append("\n endTime = ");
        stringBuilder.append(endTime);
        stringBuilder.append(" , ");
        stringBuilder.append(endTimeText);

        stringBuilder.append("\n pauseTimes = ");
        stringBuilder.append(pauseTimes);
        stringBuilder.append("\n pauseDuration = ");
        stringBuilder.append(pauseDuration);
        stringBuilder.append("\n originalDuration = ");
        stringBuilder.append(originalDuration);
        stringBuilder.append("\n originalDistance = ");
        stringBuilder.append(originalDistance);

        stringBuilder.append("\n maxSpeed = ");
        stringBuilder.append(maxSpeed);
        stringBuilder.append("\n avgSpeed = ");
        stringBuilder.append(avgSpeed);
        stringBuilder.append("\n elevationLoss = ");
        stringBuilder.append(elevationLoss);
        stringBuilder.append("\n elevationGain = ");
        stringBuilder.append(elevationGain);
        stringBuilder.append("\n count = ");
        stringBuilder.append(count);

        stringBuilder.append("\n duration = ");
        stringBuilder.append(duration);
        stringBuilder.append("\n distance = ");
        stringBuilder.append(distance);
        stringBuilder.append("\n calorise = ");
        stringBuilder.append(calorie);

        stringBuilder.append("\n startCadence = ");
        stringBuilder.append(startCadence);
        stringBuilder.append("\n endCadence = ");
        stringBuilder.append(endCadence);
        stringBuilder.append("\n startWheel = ");
        stringBuilder.append(startWheel);
        stringBuilder.append("\n endWheel = ");
        stringBuilder.append(endWheel);
        return stringBuilder.toString();
    }

    public byte getSynchronize() {
        return synchronize;
    }

    public void setSynchronize(byte synchronize) {
        this.synchronize = synchronize;
    }

    public byte getRidingStatus() {
        return ridingStatus;
    }

    public void setRidingStatus(byte ridingStatus) {
        this.ridingStatus = ridingStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Does not refresh startTimeText; call setStartTimeText as well to keep the two in step.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Likewise leaves endTimeText unchanged.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    public short getPauseTimes() {
        return pauseTimes;
    }

    public void setPauseTimes(short pauseTimes) {
        this.pauseTimes = pauseTimes;
    }

    public int getPauseDuration() {
        return pauseDuration;
    }

    public void setPauseDuration(int pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    public int getOriginalDuration() {
        return originalDuration;
    }

    public void setOriginalDuration(int originalDuration) {
        this.originalDuration = originalDuration;
    }

    public int getOriginalDistance() {
        return originalDistance;
    }

    public void setOriginalDistance(int originalDistance) {
        this.originalDistance = originalDistance;
    }

    public short getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(short maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public short getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(short avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public short getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(short elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public short getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(short elevationGain) {
        this.elevationGain = elevationGain;
    }

    public short getCount() {
        return count;
    }

    public void setCount(short count) {
        this.count = count;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public short getCalorie() {
        return calorie;
    }

    public void setCalorie(short calorie) {
        this.calorie = calorie;
    }

    public int getStartCadence() {
        return startCadence;
    }

    public void setStartCadence(int startCadence) {
        this.startCadence = startCadence;
    }

    public int getEndCadence() {
        return endCadence;
    }

    public void setEndCadence(int endCadence) {
        this.endCadence = endCadence;
    }

    public int getStartWheel() {
        return startWheel;
    }

    public void setStartWheel(int startWheel) {
        this.startWheel = startWheel;
    }

    public int getEndWheel() {
        return endWheel;
    }

    public void setEndWheel(int endWheel) {
        this.endWheel = endWheel;
    }
}
