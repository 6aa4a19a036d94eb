package im.xingzhe.activity;

import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;

/**
 * Closes without animation when the presenter reports event 1004, 4 or 5 for any club, since
 * clubId is not checked. The listener is registered in onStart and unregistered in onDestroy.
 */
public class BaseClubActivity extends BaseViewActivity implements ClubPresenter.ClubListener {

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		ClubPresenter.unregisterListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ClubPresenter.registerListener(this);
	}

	@Override
	public boolean onClubEvent(int event, long clubId, Object obj) {
		switch (event) {
		case 1004:
		case 4:
		case 5:
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		return false;
	}
}
