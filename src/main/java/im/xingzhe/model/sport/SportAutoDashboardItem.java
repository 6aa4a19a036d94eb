/*
 * Item of its own type that also owns a cadence item and a heart rate item, refreshing both on
 * every update so a dashboard can show three readings together.
 */
package im.xingzhe.model.sport;

import im.xingzhe.calc.data.DisplayPoint;

public class SportAutoDashboardItem extends SportDigitalItem {

   private ISportItem cadenceItem;
   private ISportItem heartRateItem;

   public SportAutoDashboardItem(ISportContext sportContext, int type) {
      super(sportContext, type);
      cadenceItem = new SportDigitalItem(sportContext, DATA_TYPE_CADENCE);
      heartRateItem = new SportDigitalItem(sportContext, DATA_TYPE_HEART_RATE);
   }

   @Override
   public void update(DisplayPoint displayPoint, boolean useAnim) {
      // getSubItems still returns null here, so updateBleState and detach do not reach the two
      // child items; only this method refreshes them.
      super.update(displayPoint, useAnim);
      cadenceItem.update(displayPoint, useAnim);
      heartRateItem.update(displayPoint, useAnim);
   }

   public ISportItem getCadenceItem() {
      return cadenceItem;
   }

   public ISportItem getHeartRateItem() {
      return heartRateItem;
   }
}
