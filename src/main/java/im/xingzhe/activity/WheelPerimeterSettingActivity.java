/*
 * Shows the device settings layout with a fixed title, and routes taps on the heart-rate section,
 * cadence section and cadence wheel rows to three handler methods bound by the generated injector.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;

public class WheelPerimeterSettingActivity extends BaseActivity {

	@InjectView(R.id.titleView)
	TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_settings);

		// Must run after setContentView, because injection looks the views up in the inflated
		// layout.
		ButterKnife.inject(this);

		initTitleView();
	}

	private void initTitleView() {
		titleView.setText("踏频器轮径设置");
	}

	@OnClick(R.id.heartrateSectionLayout)
	void onHeartrateSectionClick() {
	}

	@OnClick(R.id.cadenceSectionLayout)
	void onCadenceSectionClick() {
	}

	@OnClick(R.id.cadenceWheelLayout)
	void onCadenceWheelClick() {
	}

}
