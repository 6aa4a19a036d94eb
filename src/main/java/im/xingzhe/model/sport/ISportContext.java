/*
 * Read-only view of the session that sport items consult: whether sporting or editing, the
 * Bluetooth snapshot, the workout and which sensor readings exist.
 */
package im.xingzhe.model.sport;

import android.support.annotation.Nullable;

import im.xingzhe.model.database.Workout;

public interface ISportContext {

   boolean isSporting();
   boolean isEditMode();
   @Nullable BleConnectionState getBleConnectionState();
   @Nullable Workout getWorkout();

   /**
    * 有踏频
    */
   boolean hasCadence();

   /**
    * 有心率
    */
   boolean hasHeartRate();

   /**
    * 有功率
    */
   boolean hasPower();

   /**
    * 有体表温度
    */
   boolean hasTemperature();

}
