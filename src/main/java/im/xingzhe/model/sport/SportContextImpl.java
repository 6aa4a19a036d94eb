/*
 * Mutable holder behind ISportContext. Owners set the sporting and edit flags, the Bluetooth
 * snapshot and the workout, and the has methods answer from whatever snapshot was last set.
 */
package im.xingzhe.model.sport;

import android.support.annotation.Nullable;

import im.xingzhe.model.database.Workout;

public class SportContextImpl implements ISportContext {

   private boolean isSporting;
   private boolean isEdit;
   private BleConnectionState bleConnectionState;
   private Workout workout;

   @Override
   public boolean isSporting() {
      return isSporting;
   }

   public void setSporting(boolean sporting) {
      isSporting = sporting;
   }

   @Override
   public boolean isEditMode() {
      return isEdit;
   }

   public void setEditMode(boolean edit) {
      isEdit = edit;
   }

   @Override
   @Nullable
   public BleConnectionState getBleConnectionState() {
      return bleConnectionState;
   }

   /**
    * Stores the reference itself, so later refreshState calls on that same object are seen by the
    * has methods without calling this setter again.
    */
   public void setBleConnectionState(BleConnectionState bleConnectionState) {
      this.bleConnectionState = bleConnectionState;
   }

   @Override
   @Nullable
   public Workout getWorkout() {
      return workout;
   }

   public void setWorkout(Workout workout) {
      this.workout = workout;
   }

   @Override
   public boolean hasCadence() {
      // A null snapshot, as before any setter call, means no cadence; the same null rule holds for
      // the other three has methods.
      return bleConnectionState != null && bleConnectionState.hasCadenceConnected();
   }

   @Override
   public boolean hasHeartRate() {
      return bleConnectionState != null && bleConnectionState.hasHeartRateConnected();
   }

   @Override
   public boolean hasPower() {
      return bleConnectionState != null && bleConnectionState.isQiConnected();
   }

   @Override
   public boolean hasTemperature() {
      return bleConnectionState != null && bleConnectionState.isQiConnected();
   }
}
