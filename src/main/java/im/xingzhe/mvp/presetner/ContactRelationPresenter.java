/*
 * Fills a ranking view with users in two ways. refreshStatus reads the phone contacts off the main
 * thread and builds a phone-to-name map. It sends those phone numbers to the user model, then
 * labels each returned user with the local contact name. clearStatus loads recommended users
 * instead. Both methods show loading first and hide it on a result or an error, so the view's
 * loading state is balanced by the subscribers rather than by the caller.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.data.Contact;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.compare.UserStatusPresenter;
import im.xingzhe.mvp.repository.ContactManager;
import im.xingzhe.mvp.repository.UserModel;
import im.xingzhe.mvp.view.compare.RankingUserView;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The rankingView field holds the same object as the view passed to super, typed as
 * RankingUserView so that ranking-specific calls like showUsers need no cast.
 */
public class ContactRelationPresenter extends UserFollowPresenter implements UserStatusPresenter {

    private RankingUserView rankingView;
    private ContactManager contactManager;

    public ContactRelationPresenter(RankingUserView view) {
        super(view);
        this.rankingView = view;
        // The contact manager is built on the application instance, not on the view, so it does
        // not hold the view's context.
        contactManager = new ContactManager(App.getInstance());
        followModel = new UserModel();
    }

    @Override
    public void refreshStatus() {
        rankingView.showLoading();

        // just(0) is only a trigger: the emitted value is ignored, and the contact read inside
        // flatMap runs on the io scheduler. Results come back on the main thread. In RxJava 1, an
        // exception thrown while reading contacts is caught and reaches onError, which hides
        // loading.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<HashMap<String, String>>>() {
                    @Override
                    public Observable<HashMap<String, String>> call(Integer integer) {
                        List<Contact> contacts = contactManager.getContacts();
                        if (contacts == null || contacts.isEmpty()) {
                            // A null map is emitted instead of an empty one, and showContacts
                            // treats null as having no contacts to look up.
                            return Observable.just(null);
                        }

                        // phone number -> contact name
                        HashMap<String, String> contactMap = new HashMap<>();
                        for (Contact c : contacts) {
                            // The key is the phone content and the value is the name. Two contacts
                            // with the same phone collapse into one entry, and the later contact's
                            // name wins.
                            contactMap.put(c.getPhone().getContent(), c.getName());
                        }

                        return Observable.just(contactMap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("relation", "query user contact error", e);
                        rankingView.hideLoading();
                    }

                    @Override
                    public void onNext(HashMap<String, String> contactMap) {
                        showContacts(contactMap);
                    }

                    private void showContacts(final HashMap<String, String> contactMap) {
                        // With no contacts, loading is hidden and an empty list is shown, so the
                        // view still leaves its loading state and no network request is made.
                        if (contactMap == null) {
                            rankingView.hideLoading();
                            rankingView.showUsers(new ArrayList<ServerUser>());
                            return;
                        }

                        // The phone numbers, which are the map keys, are sent to loadUsersByNames.
                        // For example, a map with two entries produces a request for those two
                        // numbers.
                        ArrayList<String> phones = new ArrayList<String>(contactMap.keySet());
                        followModel.loadUsersByNames(phones, new Subscriber<List<ServerUser>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                BikeLogger.logException("relation", "request user contact error", e);
                                rankingView.hideLoading();
                            }

                            @Override
                            public void onNext(List<ServerUser> serverUsers) {
                                showUsers(serverUsers);
                            }

                            private void showUsers(List<ServerUser> serverUsers) {
                                for (ServerUser su : serverUsers) {
                                    // Each returned user's phone is looked up in the map captured
                                    // from showContacts. A user whose phone is not a key gets null
                                    // as its name.
                                    su.setSinaName(contactMap.get(su.getPhone()));
                                }
                                rankingView.hideLoading();
                                rankingView.showUsers(serverUsers);
                            }
                        });
                    }
                });
    }

    @Override
    public void clearStatus() {
        rankingView.showLoading();

        // No contacts are read here. The list comes from loadRecommendedUsers, and the same
        // showUsers path is used.
        followModel.loadRecommendedUsers(new Subscriber<List<ServerUser>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                BikeLogger.logException("relation", "request import sina error", e);
                rankingView.hideLoading();

                // Only an ApiException reaches the view: code 400 shows the relation_sina_not_bind
                // string, and any other code shows the server's message. Any other error is just
                // logged after loading is hidden.
                if (e instanceof NetSubscribe.ApiException) {
                    NetSubscribe.ApiException exception = (NetSubscribe.ApiException) e;
                    if (exception.getCode() == 400) {
                        rankingView.showToastRes(R.string.relation_sina_not_bind);
                    } else {
                        rankingView.showMessage(exception.getMessage());
                    }
                }
            }

            @Override
            public void onNext(List<ServerUser> serverUsers) {
                showUsers(serverUsers);
            }

            private void showUsers(List<ServerUser> serverUsers) {
                rankingView.hideLoading();
                rankingView.showUsers(serverUsers);
            }
        });

    }
}
