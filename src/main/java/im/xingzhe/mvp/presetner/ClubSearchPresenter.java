/*
 * Runs paged club searches through a ClubRankRepository and hands each page to a ClubListView. The
 * page advances only when a full page of PAGE_SIZE clubs comes back.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.compare.ProgressListener;
import im.xingzhe.mvp.repository.ClubRankRepository;
import im.xingzhe.mvp.contract.ClubSource;
import im.xingzhe.mvp.view.compare.ClubListView;

import java.util.List;

import rx.Subscriber;

public class ClubSearchPresenter implements ProgressListener {

    private static final int PAGE_SIZE = 20;
    private int page;

    private ClubListView view;
    private ClubSource model;

    public ClubSearchPresenter(ClubListView view) {

        this.view = view;
        model = new ClubRankRepository();
    }

    @Override
    public void onProgressChanged(boolean reset, long keywords, int province, int city) {

        // A reset starts again from page 0; otherwise the stored page is requested.
        if (reset) {
            page = 0;
        }
        model.loadClubs(
                keywords, province, city, page, PAGE_SIZE, new Subscriber<List<ClubV4>>() {
                    @Override
                    public void onCompleted() {
                        view.showClubEmpty();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showClubEmpty();
                    }

                    @Override
                    public void onNext(List<ClubV4> clubs) {
                        handleClubs(clubs);
                    }

                    public void handleClubs(List<ClubV4> clubs) {

                        view.showClubEmpty();

                        // The page passed to the view is the one requested, read before it is
                        // advanced.
                        view.showClubs(clubs, page);
                        // A full page moves on and a short page stays: 20 clubs on page 3 makes
                        // the next request page 4, while 12 clubs keeps page 3.
                        page = clubs.size() >= PAGE_SIZE ? (page + 1) : page;
                    }
                });

    }
}
