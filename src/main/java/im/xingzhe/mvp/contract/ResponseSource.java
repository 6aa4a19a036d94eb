package im.xingzhe.mvp.contract;

import im.xingzhe.model.data.ResponseData;

import rx.Observable;

/**
 * 评论Source
 * <p/>
 *
 */
public interface ResponseSource {

    /**
     * 根据类型加载评论
     *
     * @param id 指定路书或课程id
     * @param type 根据类型加载指定评论
     */
    Observable<ResponseData> loadResponse(long id, int type);

}
