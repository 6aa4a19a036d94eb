/*
 * Gives read access to a track segment's duration and distance.
 */
package im.xingzhe.model.json;

/**
 * 当前分段对外提供方法
 */
public interface ITrackSegment {

    int getDuration();

    double getDistance();
}
