/*
 * Contract for navigation routes on a device. Callers bind with setDeviceAddress, refresh or load
 * the list, send and delete route files, and observe the list, progress as (file name, progress)
 * and delete status as (id, status) through subscribers.
 */
package im.xingzhe.lib.devices.sprint.listener;

import android.util.Pair;

import im.xingzhe.lib.devices.sprint.entity.SprintNav;

import java.util.List;

import rx.Subscriber;

/**
 * 导航文件接口
 *
 */

public interface SprintNavRepository {

    /**
     * 刷新导航列表
     */
    void refresh();

    void unregister();

    void clear();

    /**
     * 删除导航
     */
    void deleteNav(long id);

    void sendRouteFile(String routeFile);

    void stopSync();

    boolean isNavSynced(long id);

    void setDeviceAddress(String address);

    void loadNavList(Subscriber<List<SprintNav>> onLoadRouteListener);

    void loadProgress(Subscriber<Pair<String, Float>> subscriber);

    void loadDeleteStatus(Subscriber<Pair<Long, Integer>> onDeleteNavListener);

    long getNavSize(long id);

    long getNavOffset(long id);
}
