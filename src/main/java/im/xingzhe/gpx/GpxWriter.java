package im.xingzhe.gpx;

public class GpxWriter {
}
