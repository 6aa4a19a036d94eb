/*
 * Contract for the main sport screen: showing a workout, the current point, BLE connection state
 * and the list of faces. onSportStopped and showLoadingError are redeclared from a supertype.
 */
package im.xingzhe.mvp.view.sport;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.mvp.view.compare.LoadingErrorView;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

import java.util.List;

public interface SportView extends LoadingErrorView {

    void showWorkout(Workout workout);

    void showPoint(DisplayPoint point);

    void showBleState(BleConnectionState state);

    void showFaces(List<SportDisplay> faces);

    void showFacesWithFlag(List<SportDisplay> faces, boolean forceNight);

    @Override
    void onSportStopped();

    @Override
    void showLoadingError(int flag);
}
