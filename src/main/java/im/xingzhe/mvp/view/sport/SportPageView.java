/*
 * Contract for a sport data page: showing faces (optionally with forced night mode), points and
 * info from a SportListPresenter, resetting items, replacing one face, and handling item clicks
 * while reporting edit mode.
 */
package im.xingzhe.mvp.view.sport;

import android.support.annotation.NonNull;
import android.view.View;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.presetner.compare.SportListPresenter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

import java.util.List;

public interface SportPageView extends MessageView {

    void showFaces(List<SportDisplay> faces);

    void showFacesWithFlag(List<SportDisplay> faces, boolean forceNight);

    void showPoint(DisplayPoint point);

    void resetItems();

    boolean isEditMode();

    /**
     * Receives the clicked position, a key, the item and the view that was clicked.
     */
    void onItemClicked(int position, int key, ISportItem item, @NonNull View view);

    void showInfo(SportListPresenter presenter);

    void updateFace(int index, SportDisplay face);
}
