/*
 * Variant that shows "--" for heart rate, cadence, temperature and power when the context reports
 * no matching sensor, instead of a zero placeholder.
 */
package im.xingzhe.model.sport;

import im.xingzhe.calc.data.DisplayPoint;

public class SportSmartDigitalItem extends SportDigitalItem {

   public SportSmartDigitalItem(ISportContext sportContext, int type) {
      super(sportContext, type);
   }

   @Override
   void resetDefault(@DATA_TYPE int type) {
      // Once resetNone has written "--", returning here stops the zero default from overwriting
      // it.
      if (resetNone(type)) {
         return;
      }
      super.resetDefault(type);
   }

   @Override
   void updateValue(DisplayPoint displayPoint) {
      // Outside a session, a missing sensor keeps "--"; while sporting, the point is formatted
      // even if the sensor is missing.
      if (!isSporting() && resetNone(type)) {
         return;
      }
      super.updateValue(displayPoint);
   }

   /**
    * 对应传感器未连接时显示 "--"
    */
   private boolean resetNone(@DATA_TYPE int type) {
      ISportContext context = getSportContext();
      if (type == DATA_TYPE_HEART_RATE) {
         if (!context.hasHeartRate()) {
            value = "--";
            return true;
         }
      } else if (type == DATA_TYPE_CADENCE) {
         if (!context.hasCadence()) {
            value = "--";
            return true;
         }
      } else if (type == DATA_TYPE_TEMPERATURE) {
         if (!context.hasTemperature()) {
            value = "--";
            return true;
         }
      } else if (type == DATA_TYPE_POWER) {
         if (!context.hasPower()) {
            value = "--";
            return true;
         }
      }
      return false;
   }

   @Override
   public void updateBleState(boolean anim) {
      super.updateBleState(anim);
      // resetNone only ever writes "--": if a sensor becomes available, the text stays as it was
      // until the next updateValue or resetDefault.
      if (!isSporting()) {
         resetNone(type);
      }
   }
}
