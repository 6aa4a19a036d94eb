package im.xingzhe.mvp.repository;

import im.xingzhe.mvp.contract.MvpMarker;

/**
 * 不包含任何逻辑的空实现.
 */
public class EmptyPresenter implements MvpMarker{

}
