/*
 * Reads the server's finished-workout summary into a list of career records, each an icon, title
 * and value as text. RewardBean pairs a received flag with a RewardValueDetail that holds a title,
 * link and picture. received is the only field with a setter.
 */
package im.xingzhe.model.json;

import java.util.List;

/**
 * The server's summary of a finished workout: the career records it set, and rewards.
 */
public class SportFinishBean {

    /**
     * Named in snake_case so that the "career_records" key binds by name without an annotation; it
     * is null when the key is absent.
     */
    private List<CareerRecordsBean> career_records;

    public List<CareerRecordsBean> getCareer_records() {
        return career_records;
    }

    public static class CareerRecordsBean {
        private String icon;
        private String title;
        private String value;

        public String getIcon() { return icon; }
        public String getTitle() { return title; }
        public String getValue() { return value; }
    }

    public static class RewardBean {
        private boolean received;
        private RewardValueDetail reward_value_detail;

        public boolean isReceived() { return received; }
        public void setReceived(boolean received) { this.received = received; }
        public RewardValueDetail getReward_value_detail() { return reward_value_detail; }
    }

    public static class RewardValueDetail {
        private String title;
        private String link;
        private String pic;

        public String getTitle() { return title; }
        public String getLink() { return link; }
        public String getPic() { return pic; }
    }
}
