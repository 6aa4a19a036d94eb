/*
 * Lists the spoken-report interval choices, each with a localized label built from string
 * resources: off, five distance steps in km and seven time steps in minutes. The constant names
 * match the string values held in TtsIntervalHelper.
 */
package im.xingzhe.util.sound;

import im.xingzhe.App;
import im.xingzhe.R;

@Deprecated
public enum TtsInterval {

    /**
     * Every label is resolved once, when the enum is first used, through App.getInstance(). The
     * labels keep the locale of that moment and need the App instance to already exist.
     */
    No(App.getInstance().getString(R.string.off)),

    KM05(App.getInstance().getString(R.string.unit_km_placeholder, "0.5")),
    KM1(App.getInstance().getString(R.string.unit_km_placeholder, "1")),
    KM2(App.getInstance().getString(R.string.unit_km_placeholder, "2")),
    KM5(App.getInstance().getString(R.string.unit_km_placeholder, "5")),
    KM10(App.getInstance().getString(R.string.unit_km_placeholder, "10")),

    M1(App.getInstance().getString(R.string.unit_min_placeholder, "1")),
    M2(App.getInstance().getString(R.string.unit_min_placeholder, "2")),
    M5(App.getInstance().getString(R.string.unit_min_placeholder, "5")),
    M10(App.getInstance().getString(R.string.unit_min_placeholder, "10")),
    M20(App.getInstance().getString(R.string.unit_min_placeholder, "20")),
    M30(App.getInstance().getString(R.string.unit_min_placeholder, "30")),
    M60(App.getInstance().getString(R.string.unit_min_placeholder, "60")),

    ;

    private final String label;

    TtsInterval(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
