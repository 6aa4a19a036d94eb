/*
 * Contract that delivers one page of a user's clubs to an rx Subscriber.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.club.ClubV4;

import java.util.List;

import rx.Subscriber;

public interface ClubSource {
    void loadClubs(long userId, int page, int size, int type, int isOwner, Subscriber<List<ClubV4>> subscriber);


}
