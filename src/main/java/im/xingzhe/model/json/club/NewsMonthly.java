/*
 * Holds one club's monthly report as Gson reads it from the keys named in the @SerializedName
 * annotations. It covers the headline, the heat ranking of members, cup honours, distance, city
 * and country ranks, medal counts with their pictures, and a small medal list. The class is one
 * kind of NewsContent. The nested HotRank, HonorRecord and CupItem types carry the nested arrays
 * and objects. Only HotRank does work beyond returning fields: it joins its avatar medal URLs into
 * one string on demand.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.json.ClubMedalSmall;
import im.xingzhe.model.json.UserAvatarMedal;

import java.util.List;

public class NewsMonthly implements NewsContent{

    @SerializedName("title")
    String title;
    /**
     * Members' monthly heat entries, read from the "hot_rank" array; stays null when the key is
     * absent.
     */
    @SerializedName("hot_rank")
    List<HotRank> hotRanks;
    /**
     * Read from the "honor_cups" object, which holds the month's cup count and the list of cup
     * records.
     */
    @SerializedName("honor_cups")
    HonorRecord honorRecord;

    @SerializedName("distance")
    int distance;
    @SerializedName("city_id")
    long cityId;
    @SerializedName("city_rank")
    int cityRank;
    @SerializedName("country_rank")
    int countryRank;

    @SerializedName("gold_medals")
    int goldMedals;
    @SerializedName("silver_medals")
    int silverMedals;
    @SerializedName("bronze_medals")
    int bronzeMedals;

    @SerializedName("gold_medal_pic")
    String goldMedalPic;
    @SerializedName("silver_medal_pic")
    String silverMedalPic;
    @SerializedName("bronze_medal_pic")
    String bronzeMedalPic;

    @SerializedName("city_name")
    String cityName;

    @SerializedName("medal_small")
    List<ClubMedalSmall> medals;
    @SerializedName("hot")
    int hot;

    /**
     * Has no annotation, so Gson fills it from a key named "month" by field name; it stays 0 when
     * that key is missing.
     */
    int month;

    public String getTitle() {
        return title;
    }

    public int getHot() {
        return hot;
    }

    public List<HotRank> getHotRanks() {
        return hotRanks;
    }

    public HonorRecord getHonorRecord() {
        return honorRecord;
    }

    public int getDistance() {
        return distance;
    }

    public long getCityId() {
        return cityId;
    }

    public int getCityRank() {
        return cityRank;
    }

    public int getCountryRank() {
        return countryRank;
    }

    public int getGoldMedals() {
        return goldMedals;
    }

    public int getSilverMedals() {
        return silverMedals;
    }

    public int getBronzeMedals() {
        return bronzeMedals;
    }

    public String getGoldMedalPic() {
        return goldMedalPic;
    }

    public String getSilverMedalPic() {
        return silverMedalPic;
    }

    public String getBronzeMedalPic() {
        return bronzeMedalPic;
    }

    public int getMonth() {
        return month;
    }

    public String getCityName() {
        return cityName;
    }

    public List<ClubMedalSmall> getMedals() {
        return medals;
    }

    /**
     * One member's row in the monthly heat ranking: id, name, level, avatar URL, heat value and
     * the small medals shown on the avatar.
     */
    public static class HotRank{
        @SerializedName("user_id")
        long userId;
        @SerializedName("user_name")
        String userName;

        @SerializedName("medal_small")
        private List<UserAvatarMedal> userAvatarMedals;//头像上的徽章数组

        @SerializedName("ulevel")
        int userLevel;
        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        /**
         * Rebuilds the medals string from userAvatarMedals on every call and stores it through
         * setMedals before returning it. URLs "a", "b" and "c" give "a;b;c", an empty list gives
         * "" and a null list gives null. Because of this, a value passed to setMedals earlier is
         * replaced on the next call.
         */
        public String getMedals() {
            if (userAvatarMedals != null) {
                String s = "";
                //处理徽章数组  用  分号 隔开
                for (int i=0;i<userAvatarMedals.size();i++){
                    if (i==userAvatarMedals.size()-1){ //如果是数组的最后一个,不加 分号
                        s += userAvatarMedals.get(i).getUrl();
                    }else {
                        s += userAvatarMedals.get(i).getUrl() + ";";
                    }
                }
                setMedals(s);
            }else {
                setMedals(null);
            }
            return medals;
        }

        public void setMedals(String medals) {
            this.medals = medals;
        }

        /**
         * Holds the last string built by getMedals. It has no annotation, so Gson would fill it
         * only from a "medals" key, and getMedals overwrites it on every call.
         */
        private String medals;

        public List<UserAvatarMedal> getUserAvatarMedals() {
            return userAvatarMedals;
        }

        public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
            this.userAvatarMedals = userAvatarMedals;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }

        public int getHots() {
            return hots;
        }

        public void setHots(int hots) {
            this.hots = hots;
        }

        @SerializedName("user_pic")
        String userPic; //用户头像网址
        @SerializedName("hot")
        int hots;//月热度



    }

    /**
     * One cup record inside HonorRecord; with no annotations, its fields match the JSON keys
     * "title" and "cups" by name.
     */
    public static class CupItem {
        private String title;
        private int cups;

        public String getTitle() {
            return title;
        }

        public int getCups() {
            return cups;
        }
    }

    /**
     * Maps "month_cups" to the month's cup total and "honor_record" to the list of CupItem
     * records.
     */
    public static class HonorRecord {
        @SerializedName("month_cups")
        private int cups;
        @SerializedName("honor_record")
        private List<CupItem> cupItems;

        public int getCups() {
            return cups;
        }

        public List<CupItem> getCupItems() {
            return cupItems;
        }
    }
}
