/*
 * Contract for one dashboard data item, identified by one of the DATA_TYPE codes 0 to 44, that
 * turns each DisplayPoint into a display string. Callers push points through update and Bluetooth
 * changes through updateBleState, and both are expected to cascade into getSubItems. Views
 * subscribe through the observer methods and read getValue, and detach drops them all.
 */
package im.xingzhe.model.sport;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import im.xingzhe.calc.data.DisplayPoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observer;

public interface ISportItem {

   /**
    * Codes run consecutively from 0 and the implementations compare them with switch statements,
    * so changing a number changes which branch formats an item.
    */
   int DATA_TYPE_DISTANCE = 0; // 总距离
   int DATA_TYPE_SPEED = 1; // 瞬时速度
   int DATA_TYPE_AVG_SPEED = 2; // 平均速度
   int DATA_TYPE_MAX_SPEED = 3; // 最高速度
   int DATA_TYPE_AVG_SPEED_TOTAL_TIME = 4; // 平均速度(时间total time)
   int DATA_TYPE_DURATION = 5; // 时长
   int DATA_TYPE_TOTAL_DURATION = 6; // 总时长
   int DATA_TYPE_PAUSE_DURATION = 7; // 自动暂停总时长
   int DATA_TYPE_PACE = 8; // 当前配速
   int DATA_TYPE_AVG_PACE = 9; // 平均配速
   int DATA_TYPE_MAX_PACE = 10; // 最高配速
   int DATA_TYPE_ALTITUDE = 11; // 当前海拔
   int DATA_TYPE_GRADIENT = 12; // 当前坡度
   int DATA_TYPE_ELEVATION_GAIN = 13; //累计上升
   int DATA_TYPE_AVG_ELEVATION_GAIN = 14; //平均上升
   int DATA_TYPE_AVG_ELEVATION_LOSS = 15; //平均下降
   int DATA_TYPE_MAX_ELEVATION_GAIN = 16; //最高上升
   int DATA_TYPE_MAX_ELEVATION_LOSS = 17; //最高下降
   int DATA_TYPE_CADENCE = 18; //踏频
   int DATA_TYPE_AVG_CADENCE = 19; //平均踏频
   int DATA_TYPE_MAX_CADENCE = 20; //最高踏频
   int DATA_TYPE_HEART_RATE = 21; // 当前心率
   int DATA_TYPE_AVG_HEART_RATE = 22; //平均心率
   int DATA_TYPE_MAX_HEART_RATE = 23; //最高心率
   int DATA_TYPE_MAX_HEART_RATE_PERCENTAGE = 24; //最高心率百分比
   int DATA_TYPE_HEART_RATE_LTHT = 25; //最高心率百分比(乳酸阈百分比lt)｜最高有效心率(ht)
   int DATA_TYPE_POWER = 26; //当前功率
   int DATA_TYPE_AVG_POWER = 27; //平均功率
   int DATA_TYPE_MAX_POWER = 28; //最高功率
   int DATA_TYPE_POWER_3_SECONDS = 29; //3s平均功率
   int DATA_TYPE_POWER_10_SECONDS = 30; //10s平均功率
   int DATA_TYPE_POWER_30_SECONDS = 31; //30s平均功率
   int DATA_TYPE_FTP_PERCENTAGE = 32; //功率百分比(FTP百分比)
   int DATA_TYPE_POWER_NP = 33; //NP标准化功率
   int DATA_TYPE_POWER_TSS = 34; //TSS训练负荷
   int DATA_TYPE_TEMPERATURE = 35; //体表温度
   int DATA_TYPE_MAX_TEMPERATURE = 36; //最大体表温度
   int DATA_TYPE_MIN_TEMPERATURE = 37; //最小体表温度
   int DATA_TYPE_CALORIE = 38; //卡路里
   int DATA_TYPE_STEP = 39; //步频
   int DATA_TYPE_CURRENT_DIRECTION = 40; //当前航向
   int DATA_TYPE_CURRENT_AZIMUTH = 41; //当前方位角
   int DATA_TYPE_MAX_ALTITUDE = 42; //最大海拔
   int DATA_TYPE_MIN_ALTITUDE = 43; //最小海拔
   int DATA_TYPE_ELEVATION_LOSS = 44; //累计下降

   /**
    * Retention SOURCE keeps this annotation out of class files; it only lets tooling check that an
    * int parameter is one of the listed codes. A new code must be added both above and in this
    * list.
    */
   @IntDef(flag = true, value = {
           DATA_TYPE_DISTANCE
           ,DATA_TYPE_SPEED
           ,DATA_TYPE_AVG_SPEED
           ,DATA_TYPE_MAX_SPEED
           ,DATA_TYPE_AVG_SPEED_TOTAL_TIME
           ,DATA_TYPE_DURATION
           ,DATA_TYPE_TOTAL_DURATION
           ,DATA_TYPE_PAUSE_DURATION
           ,DATA_TYPE_PACE
           ,DATA_TYPE_AVG_PACE
           ,DATA_TYPE_MAX_PACE
           ,DATA_TYPE_ALTITUDE
           ,DATA_TYPE_GRADIENT
           ,DATA_TYPE_ELEVATION_GAIN
           ,DATA_TYPE_AVG_ELEVATION_GAIN
           ,DATA_TYPE_AVG_ELEVATION_LOSS
           ,DATA_TYPE_MAX_ELEVATION_GAIN
           ,DATA_TYPE_MAX_ELEVATION_LOSS
           ,DATA_TYPE_CADENCE
           ,DATA_TYPE_AVG_CADENCE
           ,DATA_TYPE_MAX_CADENCE
           ,DATA_TYPE_HEART_RATE
           ,DATA_TYPE_AVG_HEART_RATE
           ,DATA_TYPE_MAX_HEART_RATE
           ,DATA_TYPE_MAX_HEART_RATE_PERCENTAGE
           ,DATA_TYPE_HEART_RATE_LTHT
           ,DATA_TYPE_POWER
           ,DATA_TYPE_AVG_POWER
           ,DATA_TYPE_MAX_POWER
           ,DATA_TYPE_POWER_3_SECONDS
           ,DATA_TYPE_POWER_10_SECONDS
           ,DATA_TYPE_POWER_30_SECONDS
           ,DATA_TYPE_FTP_PERCENTAGE
           ,DATA_TYPE_POWER_NP
           ,DATA_TYPE_POWER_TSS
           ,DATA_TYPE_TEMPERATURE
           ,DATA_TYPE_MAX_TEMPERATURE
           ,DATA_TYPE_MIN_TEMPERATURE
           ,DATA_TYPE_CALORIE
           ,DATA_TYPE_STEP
           ,DATA_TYPE_CURRENT_DIRECTION
           ,DATA_TYPE_CURRENT_AZIMUTH
           ,DATA_TYPE_MAX_ALTITUDE
           ,DATA_TYPE_MIN_ALTITUDE
           ,DATA_TYPE_ELEVATION_LOSS
   })
   @Retention(RetentionPolicy.SOURCE)
   @interface DATA_TYPE {
   }

   boolean isSporting();
   int getType();
   String getValue();

   /**
    * useAnim decides whether observers are told of the change; the implementations here recompute
    * the value either way.
    */
   void update(DisplayPoint displayPoint, boolean useAnim);
   void updateBleState(boolean anim);
   /**
    * Null or empty means the item has no children to cascade to.
    */
   @Nullable ISportItem[] getSubItems();

   @Nullable BleConnectionState getBleState();
   @NonNull ISportContext getSportContext();

   /**
    * These three signatures match java.util.Observable, so an implementation that extends it
    * satisfies them without writing any code.
    */
   void addObserver(Observer o);
   void deleteObserver(Observer o);
   void deleteObservers();

   /**
    * Removes every observer of this item and of its sub-items, so views stop receiving updates.
    */
   void detach();

}
