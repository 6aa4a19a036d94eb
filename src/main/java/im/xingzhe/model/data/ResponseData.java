package im.xingzhe.model.data;

public class ResponseData<T> {
}
