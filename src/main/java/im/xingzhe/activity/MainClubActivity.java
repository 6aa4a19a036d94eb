package im.xingzhe.activity;

import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Picks the user's main club among the clubs the user belongs to.
 */
public class MainClubActivity extends SelectionClubActivity {

    @Override
    protected long getSelectedClubId() {
        return ClubPresenter.getMainTeamId();
    }

    @Override
    protected void onClubSelected(ClubV4 club) {
        ClubPresenter.getInstance().setMainTeam(club.getTitle(), club.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ClubPresenter.handleError(e);
                    }
                });
    }
}
