/*
 * Shows the navigation files of one device. On construction it subscribes to the repository's
 * nav-list and delete-status streams and forwards each emission to the SprintNavListView. The
 * view's list title is used as the device address, both for the repository and for isReady. open
 * refreshes the list, seek deletes the nav with the given id, and close unregisters from the
 * repository.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.util.Pair;

import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.callbacks.FileTransferCallback;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.listener.SprintNavRepository;
import im.xingzhe.lib.devices.sprint.base.SprintNavRepositoryBase;
import im.xingzhe.lib.devices.sprint.view.SprintNavListView;

import java.util.List;

import rx.Subscriber;

public class NavListPresenter implements FileTransferCallback {

    SprintNavListView listener;
    private SprintNavRepository navModel;

    private String deviceAddress;

    public NavListPresenter(SprintNavListView listener, SprintNavRepositoryBase model) {
        this.deviceAddress = listener.getListTitle();
        this.listener = listener;
        this.navModel = model;
        // The device address is set before the subscriptions below start.
        this.navModel.setDeviceAddress(deviceAddress);
        subscribeToNav();
    }


    private void subscribeToNav() {
        navModel.loadNavList(new Subscriber<List<SprintNav>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A load error reaches the view as a null list.
                if (listener != null)
                    listener.showNavs(null);//TODO show error
            }

            @Override
            public void onNext(List<SprintNav> sprintNavs) {
                onNavListLoaded(sprintNavs);
            }

        });

        navModel.loadDeleteStatus(new Subscriber<Pair<Long, Integer>>() {
            @Override
            public void onCompleted() {

            }

            // Errors on the delete-status stream are dropped, so the items keep their current
            // selection.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Pair<Long, Integer> status) {
                onFileStatus(status);
            }
        });
    }

    void onNavListLoaded(List<SprintNav> data) {
        if (listener != null)
            listener.showNavs(data);
    }

    /**
     * The pair holds a nav id and a raw status value. Only delete-failed and deleted change the
     * view, by unselecting or selecting that item; any other status is ignored.
     */
    void onFileStatus(Pair<Long, Integer> spn) {
        if (listener != null && spn != null) {
            DeviceFileStatus status = DeviceFileStatus.fromValue(spn.second);
            switch (status) {
                case STATUS_DELETE_FAIL:
                    listener.setNavItemSelected(spn.first, false);
                    break;
                case STATUS_DELETED:
                    listener.setNavItemSelected(spn.first, true);
                    break;

            }
        }
    }

    @Override
    public void open() {
        // New data arrives through the nav-list subscription set up in the constructor.
        navModel.refresh();
    }

    @Override
    public boolean isReady() {
        return DeviceServiceLocator.isAddressSupported(deviceAddress);
    }

    @Override
    public void seek(long id) {
        // The outcome arrives later through the delete-status stream and onFileStatus, not as a
        // return value.
        navModel.deleteNav(id);
    }


    @Override
    public void close() {
        // After this the subscriptions made in the constructor should no longer deliver to the
        // view.
        navModel.unregister();
    }

}
