/*
 * Adds start and stop control to an overlay whose drawing changes over time.
 */
package im.xingzhe.guide;

public interface GuideAnimatable extends GuideOverlay {

    void startAnimation();

    void stopAnimation();
}
