/*
 * Turns one field of a DisplayPoint into the text shown for this item's data type. The constructor
 * runs init, which picks a DecimalFormat pattern and then calls resetDefault to set a zero
 * placeholder. Each update first calls updateValue to rewrite value, and only then lets
 * AbsSportItem notify observers, so they read the new text. A null DisplayPoint puts the
 * placeholder back instead of formatting.
 */
package im.xingzhe.model.sport;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.Locale;

public class SportDigitalItem extends AbsSportItem implements ISportItem {

   /**
    * Placeholders are shaped like the formatted output of zero for each kind of reading, so a view
    * keeps the same layout before any data arrives.
    */
   private static final String DEFAULT_INT = "0";
   private static final String DEFAULT_FLOAT_1 = "0.0";
   private static final String DEFAULT_FLOAT_2 = "0.00";
   private static final String DEFAULT_TIME = "00:00";
   private static final String DEFAULT_PACE = "0'00\"";

   /**
    * Set only for the types listed in init and left null for every other type, so any updateValue
    * branch that calls decimalFormat must have its type listed in init, or it throws
    * NullPointerException.
    */
   private DecimalFormat decimalFormat;

   public SportDigitalItem(ISportContext sportContext, int type) {
      super(sportContext, type);
      init(type);
   }

   /**
    * 配置DecimalFormat
    */
   private void init(@DATA_TYPE int type) {

      // Pattern 0.00 always prints at least one integer digit and exactly two decimals, so 0.5
      // becomes 0.50 and 7 becomes 7.00; pattern 0.0 turns 123.46 into 123.5.
      switch (type) {
         case DATA_TYPE_DISTANCE:
         case DATA_TYPE_SPEED:
         case DATA_TYPE_AVG_SPEED:
         case DATA_TYPE_MAX_SPEED:
         case DATA_TYPE_AVG_SPEED_TOTAL_TIME:
            decimalFormat = new DecimalFormat("0.00");
            break;
         case DATA_TYPE_ALTITUDE:
         case DATA_TYPE_GRADIENT:
         case DATA_TYPE_ELEVATION_GAIN:
         case DATA_TYPE_AVG_ELEVATION_GAIN:
         case DATA_TYPE_AVG_ELEVATION_LOSS:
         case DATA_TYPE_MAX_ELEVATION_GAIN:
         case DATA_TYPE_MAX_ELEVATION_LOSS:
         case DATA_TYPE_HEART_RATE_LTHT:
         case DATA_TYPE_POWER_NP:
         case DATA_TYPE_TEMPERATURE:
         case DATA_TYPE_MAX_TEMPERATURE:
         case DATA_TYPE_MIN_TEMPERATURE:
         case DATA_TYPE_MIN_ALTITUDE:
         case DATA_TYPE_MAX_ALTITUDE:
         case DATA_TYPE_ELEVATION_LOSS:
            decimalFormat = new DecimalFormat("0.0");
            break;
      }
      // Runs inside the constructor, so an override of resetDefault executes before a subclass
      // constructor body; AbsSportItem has already set the context by then, which
      // SportSmartDigitalItem's override needs.
      resetDefault(type);

   }

   /**
    * Package-private so that subclasses in this package can override it. It is called from init
    * and whenever updateValue gets a null point, and any type not listed falls through to 0.
    */
   void resetDefault(@DATA_TYPE int type) {

      switch (type) {
         case DATA_TYPE_SPEED:
         case DATA_TYPE_AVG_SPEED:
         case DATA_TYPE_MAX_SPEED:
         case DATA_TYPE_DISTANCE:
         case DATA_TYPE_AVG_SPEED_TOTAL_TIME:
            // Matches the 0.00 pattern that init gives this same group, so the layout does not
            // shift when the first point arrives.
            value = DEFAULT_FLOAT_2;
            break;
         case DATA_TYPE_PACE:
         case DATA_TYPE_AVG_PACE:
         case DATA_TYPE_MAX_PACE:
            value = DEFAULT_PACE;
            break;
         case DATA_TYPE_DURATION:
         case DATA_TYPE_TOTAL_DURATION:
         case DATA_TYPE_PAUSE_DURATION:
            value = DEFAULT_TIME;
            break;
         case DATA_TYPE_CADENCE:
         case DATA_TYPE_AVG_CADENCE:
         case DATA_TYPE_MAX_CADENCE:
         case DATA_TYPE_HEART_RATE:
         case DATA_TYPE_AVG_HEART_RATE:
         case DATA_TYPE_MAX_HEART_RATE:
         case DATA_TYPE_MAX_HEART_RATE_PERCENTAGE:
         case DATA_TYPE_HEART_RATE_LTHT:
         case DATA_TYPE_POWER:
         case DATA_TYPE_AVG_POWER:
         case DATA_TYPE_MAX_POWER:
         case DATA_TYPE_POWER_3_SECONDS:
         case DATA_TYPE_POWER_10_SECONDS:
         case DATA_TYPE_POWER_30_SECONDS:
         case DATA_TYPE_FTP_PERCENTAGE:
         case DATA_TYPE_POWER_TSS:
         case DATA_TYPE_TEMPERATURE:
         case DATA_TYPE_MAX_TEMPERATURE:
         case DATA_TYPE_MIN_TEMPERATURE:
         case DATA_TYPE_CALORIE:
         case DATA_TYPE_STEP:
            value = DEFAULT_INT;
            break;
         // Heading types start as a dash rather than a zero.
         case DATA_TYPE_CURRENT_DIRECTION:
         case DATA_TYPE_CURRENT_AZIMUTH:
            value = "-";
            break;
         case DATA_TYPE_ALTITUDE:
         case DATA_TYPE_GRADIENT:
         case DATA_TYPE_ELEVATION_GAIN:
         case DATA_TYPE_AVG_ELEVATION_GAIN:
         case DATA_TYPE_AVG_ELEVATION_LOSS:
         case DATA_TYPE_MAX_ELEVATION_GAIN:
         case DATA_TYPE_MAX_ELEVATION_LOSS:
         case DATA_TYPE_POWER_NP:
         case DATA_TYPE_MIN_ALTITUDE:
         case DATA_TYPE_MAX_ALTITUDE:
         case DATA_TYPE_ELEVATION_LOSS:
            // Same idea for the 0.0 group: these placeholders match what decimalFormat prints for
            // zero.
            value = DEFAULT_FLOAT_1;
            break;
         default:
            value = DEFAULT_INT;
            break;
      }
   }

   @Override
   public void update(DisplayPoint displayPoint, boolean useAnim) {
      // Order matters: value must be rewritten before super.update notifies observers and
      // cascades, or observers would read the previous reading.
      updateValue(displayPoint);
      super.update(displayPoint, useAnim);
   }

   /**
    * Each branch reads one field of the point, uses zero where that field is missing, and formats
    * the result into value.
    */
   void updateValue(DisplayPoint displayPoint) {
      // A null point means no data, so the placeholder is restored instead of keeping a stale
      // reading.
      if (displayPoint == null) {
         resetDefault(type);
         return;
      }


      switch (type) {
         case DATA_TYPE_DISTANCE:
            // 距离(km)
            value = decimalFormat.format(displayPoint.getDistanceOr(0d) / 1000);
            break;
         case DATA_TYPE_SPEED:
            // 3.6f is a float literal, so after widening the factor is just under 3.6: an input of
            // 5 gives about 17.9999995, which still shows as 18.00.
            value = decimalFormat.format(displayPoint.getSpeedOr(0d) * 3.6f);
            break;
         case DATA_TYPE_AVG_SPEED:
            // 平均速度(3.6 平均速度)
            value = decimalFormat.format(displayPoint.getAvgSpeedOr(0d) * 3.6f);
            break;
         case DATA_TYPE_MAX_SPEED: // 最大速度(3.6 最大速度)
            value = decimalFormat.format(displayPoint.getMaxSpeedOr(0d) * 3.6f);
            break;
         case DATA_TYPE_AVG_SPEED_TOTAL_TIME:
            Double avgPower = displayPoint.getAvgPower();
            value = decimalFormat.format(avgPower != null ? avgPower * 3.6f: 0d);
            break;
         case DATA_TYPE_DURATION: // 时长
            // Multiplied by 1000 in long arithmetic before formatDuration, so 90 becomes 90000.
            value = TimeFormatter.formatDuration(displayPoint.getDurationOr(0L) * 1000L, 2);
            break;
         case DATA_TYPE_TOTAL_DURATION: // 总时长
            Long movingTime = displayPoint.getMovingTime();
            // movingTime is a Long, so the int 1000 is widened and the product is computed as a
            // long; null gives 0.
            value = TimeFormatter.formatDuration(movingTime != null ? movingTime * 1000 : 0, 2);
            break;
         case DATA_TYPE_PAUSE_DURATION: // 自动暂停总时长
            Long startTime = displayPoint.getStartTime();
            value = TimeFormatter.formatDuration(startTime != null ? startTime * 1000 : 0, 2);
            break;
         case DATA_TYPE_PACE:
            // formatPace receives the raw speed, not the 3.6-scaled value used by the speed
            // branches.
            value = AppUtils.formatPace(displayPoint.getSpeedOr(0d));
            break;
         case DATA_TYPE_AVG_PACE:
            value = AppUtils.formatPace(displayPoint.getAvgSpeedOr(0d));
            break;
         case DATA_TYPE_MAX_PACE:
            value = AppUtils.formatPace(displayPoint.getMaxSpeedOr(0d));
            break;
         case DATA_TYPE_ALTITUDE:
            value = decimalFormat.format(displayPoint.getAltitudeOr(0d));
            break;
         case DATA_TYPE_GRADIENT:
            // String.format with %.1f rounds half up and uses the device locale, so 3.25 gives
            // 3.3, or 3,3 where the locale uses a comma.
            value = String.format(Locale.getDefault(), "%.1f", displayPoint.getGradeOr(0f));
            break;
         case DATA_TYPE_ELEVATION_GAIN:
            value = decimalFormat.format(displayPoint.getElevationGainOr(0f));
            break;
         case DATA_TYPE_AVG_ELEVATION_GAIN:
            Float avgGrade = displayPoint.getAvgGrade();
            value = decimalFormat.format(avgGrade != null ? avgGrade : 0d);
            break;
         case DATA_TYPE_AVG_ELEVATION_LOSS:
            Float minElevation = displayPoint.getMinElevation();
            value = decimalFormat.format(minElevation != null ? minElevation : 0d);
            break;
         case DATA_TYPE_MAX_ELEVATION_GAIN:
            Integer steps = displayPoint.getSteps();
            value = decimalFormat.format(steps != null ? steps : 0d);
            break;
         case DATA_TYPE_MAX_ELEVATION_LOSS:
            Float maxGrade = displayPoint.getMaxGrade();
            value = decimalFormat.format(maxGrade != null ? maxGrade : 0d);
            break;
         case DATA_TYPE_CADENCE:
            value = String.valueOf(displayPoint.getStepsOr(0));
            break;
         case DATA_TYPE_AVG_CADENCE:
            Integer avgCadence = displayPoint.getAvgCadence();
            // A null average shows 0; passing the null reference straight to String.valueOf would
            // have produced the text null.
            value = String.valueOf(avgCadence != null ? avgCadence : 0);
            break;
         case DATA_TYPE_MAX_CADENCE:
            Integer maxCadence = displayPoint.getMaxCadence();
            value = String.valueOf(maxCadence != null ? maxCadence : 0);
            break;
         case DATA_TYPE_HEART_RATE:
            value = String.valueOf(displayPoint.getHeartrateOr(0));
            break;
         case DATA_TYPE_AVG_HEART_RATE:
            Integer avgHeartrate = displayPoint.getAvgHeartrate();
            value = String.valueOf(avgHeartrate != null ? avgHeartrate : 0);
            break;
         case DATA_TYPE_MAX_HEART_RATE:
            Integer maxHeartrate = displayPoint.getMaxHeartrate();
            value = String.valueOf(maxHeartrate != null ? maxHeartrate : 0);
            break;
         case DATA_TYPE_MAX_HEART_RATE_PERCENTAGE:
            Float avgSpeedKmh = displayPoint.getAvgSpeedKmh();
            float maxPercent = avgSpeedKmh != null ? avgSpeedKmh * 100: 0f;
            value = String.format(Locale.getDefault(), "%.1f", maxPercent);
            break;
         case DATA_TYPE_HEART_RATE_LTHT:
            Float maxSpeedKmh = displayPoint.getMaxSpeedKmh();
            value = decimalFormat.format(maxSpeedKmh != null ? maxSpeedKmh : 0d);
            break;
         case DATA_TYPE_POWER:
            // Math.round on a float returns an int rounded half up, so 249.5 gives 250 and 249.4
            // gives 249.
            value = String.valueOf(Math.round(displayPoint.getPowerOr(0f)));
            break;
         case DATA_TYPE_AVG_POWER:
            Float wind = displayPoint.getWind();
            value = String.valueOf(Math.round(wind != null ? wind : 0f));
            break;
         case DATA_TYPE_MAX_POWER:
            Float maxPower = displayPoint.getMaxPower();
            value = String.valueOf(Math.round(maxPower != null ? maxPower : 0f));
            break;
         case DATA_TYPE_POWER_3_SECONDS:
            Float power3s = displayPoint.getPower3s();
            value = String.valueOf(Math.round(power3s != null ? power3s : 0f));
            break;
         case DATA_TYPE_POWER_10_SECONDS:
            Float power10s = displayPoint.getPower10s();
            value = String.valueOf(Math.round(power10s != null ? power10s : 0f));
            break;
         case DATA_TYPE_POWER_30_SECONDS:
            Float cadenceRpm = displayPoint.getCadenceRpm();
            value = String.valueOf(Math.round(cadenceRpm != null ? cadenceRpm : 0f));
            break;
         case DATA_TYPE_FTP_PERCENTAGE:
            Float intensityFactor = displayPoint.getIntensityFactor();
            // The factor is shown as a percentage, so 0.853 gives 85.3.
            value = String.format(Locale.getDefault(), "%.1f", intensityFactor != null ? intensityFactor * 100: 0f);
            break;
         case DATA_TYPE_POWER_NP:
            Float normalizedPower = displayPoint.getNormalizedPower();
            value = decimalFormat.format(normalizedPower != null ? normalizedPower : 0d);
            break;
         case DATA_TYPE_POWER_TSS:
            Float verticalAcceleration = displayPoint.getVerticalAcceleration();
            value = String.valueOf(Math.round(verticalAcceleration != null ? verticalAcceleration: 0f));
            break;
         case DATA_TYPE_TEMPERATURE:
            value = decimalFormat.format(displayPoint.getTemperatureOr(0f));
            break;
         case DATA_TYPE_MAX_TEMPERATURE:
            Float energyRate = displayPoint.getEnergyRate();
            value = decimalFormat.format(energyRate != null ? energyRate: 0d);
            break;
         case DATA_TYPE_MIN_TEMPERATURE:
            Float load = displayPoint.getLoad();
            value = decimalFormat.format(load != null ? load: 0d);
            break;
         case DATA_TYPE_CALORIE:
            value = String.valueOf(displayPoint.getCalorieOr(0) / 1000);
            break;
         case DATA_TYPE_STEP:
            value = String.valueOf(displayPoint.getCadenceZoneOr(0));
            break;
         case DATA_TYPE_CURRENT_DIRECTION:
            Float balance = displayPoint.getBalance();
            value = String.format(Locale.getDefault(), "%.1f°", balance != null ? balance: 0f);
            break;
         case DATA_TYPE_CURRENT_AZIMUTH:
            Integer powerZone = displayPoint.getPowerZone();
            value = powerZone == null ? "-": "";
            break;
         case DATA_TYPE_MAX_ALTITUDE:
            Double maxAltitude = displayPoint.getMaxAltitude();
            // The conditional unboxes maxAltitude or falls back to 0 as a double, so DecimalFormat
            // formats a number either way.
            value = decimalFormat.format(maxAltitude != null ? maxAltitude: 0);
            break;
         case DATA_TYPE_MIN_ALTITUDE:
            Double minAltitude = displayPoint.getMinAltitude();
            value = decimalFormat.format(minAltitude != null ? minAltitude: 0);
            break;
         case DATA_TYPE_ELEVATION_LOSS:
            Float elevationLoss = displayPoint.getElevationLoss();
            // A non-null Float is formatted by its float value, so 12.34f gives 12.3.
            value = decimalFormat.format(elevationLoss != null ? elevationLoss: 0);
            break;
         default:
            // Any code outside the switch, such as an unknown int, shows a dash.
            value = "-";
            break;

      }
   }

}
