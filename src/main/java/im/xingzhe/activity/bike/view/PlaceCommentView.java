/*
 * Callbacks CommentPresenter uses to show comments, a place's details, and the collect indicator
 * and its result.
 */
package im.xingzhe.activity.bike.view;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;

import java.util.List;

public interface PlaceCommentView extends LoadingView2{

    void showComments(List<PlaceComment> comments);

    void showPlaceDetail(Place place);

    void showCollecting();

    void hideCollecting();

    void showCollectState(boolean state);
}
