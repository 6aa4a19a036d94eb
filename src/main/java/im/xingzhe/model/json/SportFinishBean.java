package im.xingzhe.model.json;

public class SportFinishBean {

    public static class CareerRecordsBean {
    }

    public static class RewardBean {
    }
}
