/*
 * Holds the sizes of panel cells in pixels. Each size has a count, an optional width and a height,
 * converted from dp when it is constructed. The static tables are built when the class is first
 * loaded, so the application instance must already be available for the dp conversion. Instances
 * compare by value on all three fields.
 */
package im.xingzhe.mvp.view.sport;

import im.xingzhe.App;
import im.xingzhe.util.DensityUtil2;

public class PanelSize {

    /**
     * Six layouts whose entry counts grow by one per index, from five entries at index 0 up to ten
     * at index 5. Only some entries give a fixed width.
     */
    public static PanelSize[][] layouts = {
            new PanelSize[]{
                    new PanelSize(6, 90),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
            },
            new PanelSize[]{
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
                    new PanelSize(3, 56),
            },
            new PanelSize[]{
                    new PanelSize(6, 125, 72),
                    new PanelSize(2, 40),
                    new PanelSize(2, 40),
                    new PanelSize(2, 40),
                    new PanelSize(2, 40),
                    new PanelSize(2, 40),
                    new PanelSize(2, 40),
            },
            new PanelSize[]{
                    new PanelSize(3, 80),
                    new PanelSize(3, 80),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
            },
            new PanelSize[]{
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
                    new PanelSize(2, 42),
            },
            new PanelSize[]{
                    new PanelSize(6, 100, 70),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
                    new PanelSize(2, 65, 36),
            },
    };

    /**
     * A separate four-entry layout, outside the indexed table.
     */
    public static PanelSize[] defaultLayout = new PanelSize[]{
            new PanelSize(6, 180, 20),
            new PanelSize(2, 64, 32),
            new PanelSize(2, 64, 32),
            new PanelSize(2, 64, 32),
    };

    int count;
    /**
     * -1 means no width was given. It is stored unconverted, while real widths and all heights are
     * in pixels.
     */
    int width;
    int height;

    private PanelSize(int count, int height) {
        this.count = count;
        this.width = -1;
        // The dp value is converted against the application instance, not an activity context.
        this.height = DensityUtil2.dpToPx(App.getInstance(), height);
    }

    private PanelSize(int count, int width, int height) {
        this.count = count;
        this.width = DensityUtil2.dpToPx(App.getInstance(), width);
        this.height = DensityUtil2.dpToPx(App.getInstance(), height);
    }

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Combines the fields with the usual 31 multiplier. For example, count 2, width -1 and height
     * 84 give (2 × 31 - 1) × 31 + 84 = 1975.
     */
    public int hashCode() {
        int result = count;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    /**
     * Consistent with hashCode: objects are equal only when they are the same class with identical
     * count, pixel width and pixel height. So two entries built from the same dp values are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PanelSize that = (PanelSize) obj;
        if (count != that.count)
            return false;
        if (width != that.width)
            return false;
        if (height != that.height)
            return false;
        return true;
    }

}
