package im.xingzhe.mvp.contract;

/**
 * MvP 标记接口
 */
public interface MvpMarker {
}
