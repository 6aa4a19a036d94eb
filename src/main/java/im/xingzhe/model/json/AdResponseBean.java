package im.xingzhe.model.json;

public class AdResponseBean {

    public static class McsBean {
    }

    public static class TcsBean {
    }
}
