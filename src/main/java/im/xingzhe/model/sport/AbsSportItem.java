/*
 * Holds the shared state of a dashboard data item: its data type code, its current display string
 * and the context it reads sporting and Bluetooth state from. Subclasses write value, while
 * update, updateBleState and detach walk getSubItems recursively. Observers registered through
 * java.util.Observable hear of an update only when animation is requested. Items compare equal by
 * runtime class and type alone.
 */
package im.xingzhe.model.sport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import im.xingzhe.calc.data.DisplayPoint;

import java.util.Observable;

abstract class AbsSportItem extends Observable implements ISportItem {

   /**
    * Starts as the speed code, but the constructor always replaces it.
    */
   protected int type = DATA_TYPE_SPEED;
   /**
    * Empty until a subclass writes its formatted reading.
    */
   protected String value = "";

   private ISportContext context;

   AbsSportItem(@NonNull ISportContext sportContext, int type) {
      this.context = sportContext;
      this.type = type;
   }

   @Override
   public boolean isSporting() {
      boolean isSporting = false;
      if (context != null) {
         isSporting = context.isSporting();
      }
      return isSporting;
   }

   @Override
   public int getType() {
      return type;
   }

   @Override
   public String getValue() {
      return value;
   }

   @Override
   public void update(DisplayPoint displayPoint, boolean useAnim) {
      // Observable delivers nothing unless setChanged ran first, so with useAnim false the
      // observers are skipped while the sub-items below are still updated.
      if (useAnim) {
         setChanged();
         notifyObservers(displayPoint);
      }
      ISportItem[] subItems = getSubItems();
      if (subItems != null && subItems.length > 0) {
         for (ISportItem item: subItems) {
            item.update(displayPoint, useAnim);
         }
      }
   }

   @Override
   public void updateBleState(boolean anim) {
      ISportItem[] subItems = getSubItems();
      if (subItems != null && subItems.length > 0) {
         for (ISportItem item: subItems) {
            item.updateBleState(anim);
         }
      }
   }

   @Nullable
   @Override
   public ISportItem[] getSubItems() {
      return null;
   }

   @Override
   public BleConnectionState getBleState() {
      // Null both when there is no context and when the context holds no snapshot.
      return context == null ? null: context.getBleConnectionState();
   }


   @NonNull
   @Override
   public ISportContext getSportContext() {
      return context;
   }

   @Override
   public void detach() {
      deleteObservers();
      ISportItem[] subItems = getSubItems();
      if (subItems != null && subItems.length > 0) {
         for (ISportItem item: subItems) {
            item.detach();
         }
      }
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // Comparing exact classes means a SportDigitalItem and a SportSmartDigitalItem of the same
      // type are not equal; context and value are ignored.
      if (o == null || getClass() != o.getClass()) return false;
      AbsSportItem that = (AbsSportItem) o;
      return type == that.type;
   }

   @Override
   public int hashCode() {
      return type;
   }
}
