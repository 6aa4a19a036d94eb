package im.xingzhe.model.json;

/**
 * Base of the reply beans whose data is of type T.
 */
public class BaseResponseBean<T> {
}
