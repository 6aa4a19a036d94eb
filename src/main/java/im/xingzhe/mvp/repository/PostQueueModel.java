/*
 * Turns queued, locally stored posts into server requests and queries the PostQueue table. Each
 * sending method parses the entry's JSON content into a model class, builds one request with the
 * entry's data, and returns an observable that runs the request on the io scheduler and maps the
 * response to a Boolean. Two of them read "result" or "res" from the response to decide success,
 * while the others emit true for any response body. Query methods read PostQueue rows filtered by
 * state, type and sub id through SugarRecord, and buildPostPayload turns an image path into a
 * string using a per-type folder.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.SugarDatabase;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.orm.SugarDb;
import com.orm.SugarRecord;

import im.xingzhe.App;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.model.json.Topic;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.model.json.club.PostClubNews;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.ImageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import upyun.api.utils.UpYunException;

/**
 * @see im.xingzhe.mvp.contract.PostQueueStore
 */
public class PostQueueModel implements im.xingzhe.mvp.contract.PostQueueStore {

    @Override
    public void updatePostStatus(int oldStatus, int newStatus) {
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase database = db.getDB();
        // Moves every row in oldStatus to newStatus in one statement, e.g. (0, 2) turns all
        // state-0 posts into state 2 and leaves rows in other states alone; it runs synchronously
        // on the caller's thread.
        String sql = "update POST_QUEUE set state=? where state=?";
        database.execSQL(sql, new Integer[]{newStatus, oldStatus});
    }

    @Override
    public List<PostQueue> loadPendingPosts() {
        // Returns every row whose state is anything other than 1, queried synchronously.
        return SugarRecord.find(PostQueue.class, "STATE<>1");
    }

    @Override
    public Observable<List<PostQueue>> loadPosts(final int state) {
        // subscribeOn moves the query inside flatMap onto the io scheduler; the state passes
        // through as the emitted value.
        return Observable.just(state).subscribeOn(Schedulers.io()).flatMap(new Func1<Integer, Observable<List<PostQueue>>>() {
            @Override
            public Observable<List<PostQueue>> call(Integer integer) {
                List<PostQueue> queueList = SugarRecord.find(PostQueue.class, "STATE=?", String.valueOf(integer));
                return Observable.just(queueList);
            }
        });
    }

    @Override
    public Observable<Boolean> enqueuePost(PostQueue postQueue) {
        // The request is built as soon as this method is called, from the content parsed as a
        // Topic; the channel id is narrowed to int and the topic's latitude and longitude become a
        // LatLng.
        Topic topic = JSON.parseObject(postQueue.getContent(), Topic.class);
        okhttp3.Call req = ApiClient2.addTopic((int) topic.getChannelId(), topic.getTitle(),
                topic.getContent(), postQueue.getImages(), new LatLng(topic.getLatitude(), topic.getLongitude()));

        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                // Any response string counts as success; the body is not checked.
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Boolean> retryPost(PostQueue postQueue) {
        // Content is parsed as a Comment and sent as a topic comment with the informed user, the
        // entry's images and the comment's coordinates.
        Comment comment = JSON.parseObject(postQueue.getContent(), Comment.class);
        okhttp3.Call req = ApiClient2.addTopicComment(comment.getTopic(), comment.getContent(),
                comment.getInformedUserId(), postQueue.getImages()
                , new LatLng(comment.getLatitude(), comment.getLongitude()));

        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Boolean> cancelPost(PostQueue postQueue) {
        // The club news is parsed by the ClubPresenter singleton rather than fastjson, then sent
        // through updateTeamFlow.
        ClubNews clubNews = ClubPresenter.getInstance().parseClubNews(postQueue.getContent());
        // 除 content 外，其余字段取默认值。
        okhttp3.Call req = ApiClient2.updateTeamFlow(new PostClubNews(0,
                clubNews.getContent().toString(),
                clubNews.getTeamId(), 0, null, 0, postQueue.getImages()));
        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Boolean> deletePost(PostQueue postQueue) {
        // Parsed as a NewsComment and sent through newTeamFlow; unlike cancelPost it passes 1 as
        // the first field and carries the informed user's id and name and the flow id.
        NewsComment newsComment = JSON.parseObject(postQueue.getContent(), NewsComment.class);
        okhttp3.Call req = ApiClient2.newTeamFlow(new PostClubNews(1,
                newsComment.getContent(), newsComment.getTeamId(),
                newsComment.getInformedUserId(), newsComment.getInformedUserName(),
                newsComment.getFlowId(), postQueue.getImages()));

        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Boolean> markPostSent(PostQueue postQueue) {
        WorkoutComment comment = JSON.parseObject(postQueue.getContent(), WorkoutComment.class);
        // The image comes from the parsed WorkoutComment, not from the queue entry's images.
        okhttp3.Call req = ApiClient2.postWorkoutComment(comment.getWorkoutId(), comment.getContent(), comment.getImage(), comment.getInformedId());

        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    @Override
    public Observable<Boolean> markPostFailed(PostQueue postQueue) {
        LushuComment comment = JSON.parseObject(postQueue.getContent(), LushuComment.class);
        // The target id is the entry's subId, not a field of the parsed LushuComment.
        okhttp3.Call req = ApiClient2.postLushuComment(postQueue.getSubId(), comment.getContent(), postQueue.getImages(), comment.getInformedUserId());
        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String response) {

                try {
                    JSONObject jResponse = new JSONObject(response);
                    int result = jResponse.getInt("result");
                    // Success only when "result" is 0; otherwise a non-empty "error_message" from
                    // the server is shown as a toast and false is emitted.
                    if (result == 0) {
                        return Observable.just(true);
                    }
                    String errMsg = jResponse.getString("error_message");
                    if (!TextUtils.isEmpty(errMsg)) {
                        App.getInstance().showToast(errMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that is not JSON or lacks "result" also yields false rather than an
                // error.
                return Observable.just(false);
            }
        });
    }

    @Override
    public Observable<Boolean> removePost(PostQueue postQueue) {
        PlaceComment comment = JSON.parseObject(postQueue.getContent(), PlaceComment.class);
        okhttp3.Call req = ApiClient2.commentServicePoint(comment.getId(), comment.getContent(), postQueue.getImages(), 3, comment.getInformedUserId());
        return Observable.create(new NetSubscribe(req)).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String response) {

                try {
                    JSONObject jResponse = new JSONObject(response);
                    int result = jResponse.getInt("res");
                    // Only "res" equal to 1 counts as success; any other value, or a body that
                    // fails to parse, emits false.
                    if (result == 1) {
                        return Observable.just(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Observable.just(false);
            }
        });
    }

    @Override
    public String buildPostPayload(String imagePath, int fromType) {
        String folder = getUpyunFolder(fromType);
        try {
            // The folder depends on fromType through getUpyunFolder, which yields null for
            // unmapped types; the fixed prefix is joined to whatever b_2.a returns, and an
            // UpYunException gives null instead of a string.
            return "http://static.cdn.example/" + upyun.api.utils.b_2.a(imagePath, folder);
        } catch (UpYunException e) {
            return null;
        }
    }

    @Override
    public Observable<List<PostQueue>> loadPostPage(final int type, final long subId, final boolean ascending) {
        // The emitted value is the type, not an id: it becomes getPostPage's first argument, and
        // the query runs on the io scheduler.
        return Observable.just(type).subscribeOn(Schedulers.io()).flatMap(new Func1<Integer, Observable<List<PostQueue>>>() {
            @Override
            public Observable<List<PostQueue>> call(Integer maxId) {

                return Observable.just(getPostPage(maxId, subId, ascending));
            }
        });
    }

    @Override
    public List<PostQueue> getPostPage(int type, long subId, boolean ascending) {
        // A positive subId narrows the query to that sub id, while zero or a negative value lists
        // every entry of the type; e.g. type 2, subId 0, ascending false runs "TYPE=?" with "2"
        // ordered by "CREATE_TIME DESC".
        if (subId > 0) {
            return SugarRecord.find(PostQueue.class, "TYPE=? AND SUB_ID=?",
                    new String[]{String.valueOf(type), String.valueOf(subId)},
                    null, "CREATE_TIME" + " " + (ascending ? "ASC" : "DESC"), null);
        }
        return SugarRecord.find(PostQueue.class, "TYPE=?", new String[]{String.valueOf(type)},
                null, "CREATE_TIME" + " " + (ascending ? "ASC" : "DESC"), null);
    }

    @Override
    public boolean isPostQueued(PostQueue postQueue) {
        // A null id returns true without touching the database; otherwise the result is whether a
        // row with that id still exists, so a deleted row gives false.
        return postQueue.getId() == null || SugarRecord.findById(PostQueue.class, postQueue.getId()) != null;
    }

    // 取又拍上路径
    private String getUpyunFolder(int type) {
        // Only the five listed types map to an image path; any other type returns null.
        switch (type) {
            case 1:
                return ImageUtils.createTopicImagePath();
            case 2:
                return ImageUtils.createTopicCommentImagePath();
            case 4:
                return ImageUtils.createClubImagePath();
            case 32:
                return ImageUtils.createLushuCommentImagePath();
            case 64:
                return ImageUtils.createBikeImageFilePath();
            default:
                return null;
        }
    }
}
