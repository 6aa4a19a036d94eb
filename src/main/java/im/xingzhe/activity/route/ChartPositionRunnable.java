package im.xingzhe.activity.route;

/**
 * A task posted after a touch, holding the touch position it works on.
 */
public abstract class ChartPositionRunnable implements Runnable {

    protected float pointX;
    protected float pointY;

    public void setPosition(float x, float y) {
        pointX = x;
        pointY = y;
    }
}
