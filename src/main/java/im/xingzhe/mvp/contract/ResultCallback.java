package im.xingzhe.mvp.contract;

/**
 * 返回结果类型
 * @param <P>
 * @param <R>
 */
public interface ResultCallback<P, R> {

    /**
     * 结果返回
     *
     * @param result
     */
    void onResult(R result);

    /**
     * 失败回调函数
     */
    void onError(P p, Throwable throwable);

}
