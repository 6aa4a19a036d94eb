package im.xingzhe.calc.analysis;

import im.xingzhe.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 大地水准面高度（EGM96 格网，NGA WW15MGH.GRD 文本格式），双线性插值。
 * The grid is read from the asset GRID_ASSET: a header "south north west east dlat dlon", then
 * values row by row from north to south, west to east. Without the asset every height is 0.
 */
public class GeoidGrid {

    private static final String GRID_ASSET = "geoid/WW15MGH.GRD";

    private float[] values;
    private double south, north, west, dLat, dLon;
    private int cols;

    public GeoidGrid() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(App.getInstance().getAssets().open(GRID_ASSET)));
            List<Float> list = new ArrayList<>();
            double[] header = new double[6];
            int n = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                for (String token : line.trim().split("\\s+")) {
                    if (token.isEmpty()) continue;
                    if (n < 6) header[n++] = Double.parseDouble(token);
                    else list.add(Float.parseFloat(token));
                }
            }
            reader.close();
            south = header[0];
            north = header[1];
            west = header[2];
            dLat = header[4];
            dLon = header[5];
            cols = (int) Math.round((header[3] - west) / dLon) + 1;
            values = new float[list.size()];
            for (int i = 0; i < values.length; i++) values[i] = list.get(i);
        } catch (Exception e) {
            values = null;
        }
    }

    private float at(int row, int col) {
        int rows = values.length / cols;
        row = Math.max(0, Math.min(rows - 1, row));
        col = ((col % cols) + cols) % cols;
        return values[row * cols + col];
    }

    /**
     * Geoid height above the ellipsoid in metres at the given position.
     */
    public float getGridValue(double latitude, double longitude) {
        if (values == null || cols <= 0) {
            return 0f;
        }
        latitude = Math.max(south, Math.min(north, latitude));
        double lon = longitude - west;
        lon = ((lon % 360) + 360) % 360;
        double y = (north - latitude) / dLat;
        double x = lon / dLon;
        int r = (int) Math.floor(y);
        int c = (int) Math.floor(x);
        double fy = y - r, fx = x - c;
        double top = at(r, c) * (1 - fx) + at(r, c + 1) * fx;
        double bottom = at(r + 1, c) * (1 - fx) + at(r + 1, c + 1) * fx;
        return (float) (top * (1 - fy) + bottom * fy);
    }
}
