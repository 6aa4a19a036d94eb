/*
 * Extends a digital item of the given type with four smart digital sub-items. Each sub-item is
 * built in the constructor from the shared sport context with its own fixed data type code, and
 * they are exposed one by one and as an array.
 */
package im.xingzhe.model.sport.watchface;

import android.support.annotation.Nullable;

import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.model.sport.SportSmartDigitalItem;

public class SportMainDigitalItem extends SportDigitalItem {

    private ISportItem temperatureItem;
    private ISportItem cadenceItem;
    private ISportItem powerItem;
    private ISportItem heartRateItem;
    private ISportItem[] subItems;

    public SportMainDigitalItem(ISportContext sportContext, int dataType) {
        super(sportContext, dataType);
        temperatureItem = new SportSmartDigitalItem(sportContext, 35);
        cadenceItem = new SportSmartDigitalItem(sportContext, 18);
        powerItem = new SportSmartDigitalItem(sportContext, 26);
        heartRateItem = new SportSmartDigitalItem(sportContext, 21);
        // The array order is temperature, heart rate, power, cadence, which differs from the field
        // order; getSubItems returns this same array instance on every call.
        subItems = new ISportItem[] {
                temperatureItem, heartRateItem, powerItem, cadenceItem
        };
    }

    @Nullable
    @Override
    public ISportItem[] getSubItems() {
        return subItems;
    }

    public ISportItem getTemperatureItem() {
        return temperatureItem;
    }

    public ISportItem getCadenceItem() {
        return cadenceItem;
    }

    public ISportItem getPowerItem() {
        return powerItem;
    }

    public ISportItem getHeartRateItem() {
        return heartRateItem;
    }
}
