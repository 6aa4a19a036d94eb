/*
 * Shows the live cadence and the range of its current cadence zone. The zone bounds are parsed
 * once in onCreate from the saved cadence setting. Each display point then picks two neighbouring
 * bounds by its zone index.
 */
package im.xingzhe.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseDisplayActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.SectionParser;

/**
 * Cadence training during a ride: the live cadence and the bounds of the cadence zone it is in,
 * from the zones the user set.
 */
public class CadenceTrainingActivity extends BaseDisplayActivity {

    private TextView valueView;
    private TextView zoneView;
    private int[] sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadence_training);
        initToolbar(true);
        setTitle(R.string.sport_tag_cadence);
        valueView = (TextView) findViewById(R.id.cadenceValue);
        zoneView = (TextView) findViewById(R.id.cadenceZone);
        // Parsed only once, so a change to the setting shows only after the screen is reopened; 4
        // is passed to the parser along with the setting.
        sections = SectionParser.parseSections(AppSettings.getInstance().getCadenceSection(), 4);
    }

    @Override
    protected void onDisplayPoint(DisplayPoint displayPoint) {
        Float cadence = displayPoint.getCadenceRpm();
        // Rounded to whole rpm, so 87.6 shows as 88; a missing value shows as two dashes.
        valueView.setText(cadence != null ? String.valueOf(Math.round(cadence)) : "--");
        Integer zone = displayPoint.getCadenceZone();
        // Zone n needs bounds n and n+1. With five bounds, zones 0 to 3 show a range, while zone
        // 4, a negative zone or no parsed bounds clear the text.
        if (zone != null && sections != null && zone >= 0 && zone + 1 < sections.length) {
            zoneView.setText(getString(R.string.mine_section_setting_ca_value,
                    String.valueOf(sections[zone]), String.valueOf(sections[zone + 1])));
        } else {
            zoneView.setText("");
        }
    }
}
