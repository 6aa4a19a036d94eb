/*
 * Help screen whose layout resource and title come from intent extras. If the layout holds the
 * route or workout download controls, each button reads a numeric id from its text field and opens
 * DownloadLushuActivity in a new task, passing fileId and isLushu set to true or false.
 */
package im.xingzhe.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.DownloadLushuActivity;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.FileUtils;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

	/** 初始化布局文件 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With -1 no layout is set. The null checks below let this class serve layouts that lack
		// some of these views.
		int layout = intent.getIntExtra("layout", -1);
		if (layout != -1) {
			setContentView(layout);
		}
		applyStatusBarFromTheme();

		String title = intent.getStringExtra("title");
		TextView titleView = (TextView) findViewById(R.id.Title);
		if (title != null && titleView != null) {
			titleView.setText(title);
		}


		Button downloadLushu = (Button) findViewById(R.id.downloadLushu);
		if (downloadLushu != null) {
			downloadLushu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText lushuId = (EditText) findViewById(R.id.lushu_id);
					if (lushuId == null) {
						return;
					}
					// External storage is checked before the id is read, since the download needs
					// it.
					if (!FileUtils.isExternalStorageMounted()) {
						App.getInstance().showMessage(R.string.sdcard_null);
						return;
					}
					String idStr = lushuId.getText().toString().trim();
					if (idStr == null || idStr.equals("")) {
						return;
					}
					try {
						// Text that is not a long, such as "12a", throws NumberFormatException,
						// and the click is silently ignored.
						long fileId = Long.parseLong(idStr);
						Intent intent = AppUtils.newTaskIntent(HelpActivity.this,
								DownloadLushuActivity.class);
						intent.putExtra("fileId", fileId).putExtra("isLushu", true);
						startActivity(intent);
					} catch (NumberFormatException e) {
					}
				}
			});
		}


		Button downloadWorkout = (Button) findViewById(R.id.downloadWorkout);
		if (downloadWorkout != null) {
			downloadWorkout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText workoutIdView = (EditText) findViewById(R.id.workout_id);
					if (workoutIdView == null) {
						return;
					}
					if (!FileUtils.isExternalStorageMounted()) {
						App.getInstance().showMessage(R.string.sdcard_null);
						return;
					}

					String idStr = workoutIdView.getText().toString().trim();
					if (idStr == null || idStr.equals("")) {
						return;
					}

					try {
						long fileId = Long.parseLong(idStr);
						Intent intent = AppUtils.newTaskIntent(HelpActivity.this,
								DownloadLushuActivity.class);
						// Same flow as the route button, but isLushu is false, so the id is
						// treated as a workout.
						intent.putExtra("fileId", fileId).putExtra("isLushu", false);
						startActivity(intent);
					} catch (NumberFormatException e) {
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
