/*
 * Loads a user's medals for a given type and page size from MedalRepository and shows them on the
 * view on the main thread. The refresh indicator is stopped whether the load succeeds or fails.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.database.Medal;
import im.xingzhe.mvp.presetner.compare.ProgressPresenter;
import im.xingzhe.mvp.repository.MedalRepository;
import im.xingzhe.mvp.contract.MedalSource;
import im.xingzhe.mvp.view.compare.MedalView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MedalPresenter extends BasePresenter2 implements ProgressPresenter {

	private MedalView view;
	private MedalSource model;
	private Subscription subscription;

	public MedalPresenter(MedalView view) {
		this.view = view;
		this.model = new MedalRepository();
	}

	@Override
	public void updateProgress(int userId, int type, int pageSize) {
		// Each call overwrites the subscription field, but every stream is also registered with
		// addSubscription. The view is checked for null before each use.
		subscription = model.loadMedals(userId, type, pageSize)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Medal>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						if (view != null) {
							view.stopRefresh();
						}
					}

					@Override
					public void onNext(List<Medal> medals) {
						onMedalsLoaded(medals);
					}

					public void onMedalsLoaded(List<Medal> medals) {
						if (view != null) {
							view.stopRefresh();
							view.showMedals(medals);
						}
					}
				});
		addSubscription(subscription);
	}
}
