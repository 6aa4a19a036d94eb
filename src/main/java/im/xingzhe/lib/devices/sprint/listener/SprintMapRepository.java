/*
 * Contract for the map store. It covers lookups by id, name or English name, checks on map files,
 * starting downloads whose status and progress go to a MapDownloadListener, deletion, and release
 * of resources.
 */
package im.xingzhe.lib.devices.sprint.listener;

import android.support.annotation.WorkerThread;

import im.xingzhe.lib.devices.sprint.entity.SprintMaps;

import java.util.List;

/**
 * Sprint地图
 *
 */

public interface SprintMapRepository {

    void release();

    List<SprintMaps> getMaps();

    boolean isMapAvailable(long id);

    /**
     * 下载地图
     *
     * @param id 地图id
     */
    boolean isDownloading(long id);

    void setListener(MapDownloadListener listener);

    /**
     * 检测地图是否正在下载
     *
     * @param id 地图id
     */
    boolean isDownloadPending(long id);

    boolean isDownloaded(SprintMaps map);

    boolean isMapFileReady(long id);

    SprintMaps getMapById(long id);

    SprintMaps getMapByName(String name);

    SprintMaps getMapByNameEn(String nameEn);

    /**
     * 获取地图文件路径
     *
     * @param id 地图id
     */
    String getMapFilePath(long id);

    /**
     * The annotation requires calling this off the main thread.
     */
    @WorkerThread
    List<SprintMaps> loadMapsFromCache();

    /**
     * 删除地图
     */
    void deleteMap(long id);

    /**
     * Receives updates keyed by map id. MapRepositoryBase sends the status as an int and the
     * progress as a whole percent from 0 to 100.
     */
    interface MapDownloadListener {

        /**
         * 更新地图下载状态
         */
        void onDownloadStatus(long mapId, int status);

        /**
         * 更新地图下载进度
         */
        void onDownloadProgress(long mapId, float progress);
    }

}
