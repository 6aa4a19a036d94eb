/*
 * Holds the level-ladder rules that fastjson reads from the keys in the @JSONField annotations,
 * mostly as lists indexed by level position, so index i of each list belongs to the same level.
 * The level count comes from the outer rule-detail list, and getTargetLevel and getTargetHots
 * build on that count. The hots list must therefore be at least as long as the rule-detail list
 * for their lookups to stay in range.
 */
package im.xingzhe.model.json.level;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 升级阶梯规则描述
 */
public class LevelRule {

    //当前阶梯信息
    @JSONField(name = "level_desc")
    private List<List<RuleDetail>> ruleDetailLists;

    //当前阶梯升级信息
    @JSONField(name = "levelPush")
    private List<List<String>> upgradeDescLists;

    //等级热度
    @JSONField(name = "hots")
    private List<Integer> levelHotList;

    //等级名称
    @JSONField(name = "levelName")
    private List<String> levelNameList;

    //导出数据
    @JSONField(name = "workoutExport")
    private List<Integer> workoutExportCountList;

    /**
     * Per-level counts from the workout3D key, kept in the same level order as the other per-level
     * lists.
     */
    @JSONField(name = "workout3D")
    private List<Integer> workout3DCountList;

    //路书下载
    @JSONField(name = "lushuDownload")
    private List<Integer> lushuDownloadCountList;

    //车队创建
    @JSONField(name = "teamCreate")
    private List<Integer> clubCreateCountList;

    /**
     * Per-level counts from the bangCreate key, indexed by level position like the lists around
     * it.
     */
    @JSONField(name = "bangCreate")
    private List<Integer> bangCreateCountList;

    //勋章
    @JSONField(name = "medalHang")
    private List<Integer> medalHangCountList;

    //tiro优惠券
    @JSONField(name = "coupon")
    private List<Integer> tiroCouponLevelList;

    //tiro优惠券规则对应关系
    private List<TiroCoupon> tiroCouponInfoList;

    //积分消耗
    @JSONField(name = "creditsConsume")
    private RuleConsume ruleConsume;

    /**
     * 获取等级标签
     */
    public String getLevelTag(int level) {
        // Uses only the argument and reads no list, so level 3 gives "Lv.3" whatever the rules
        // hold.
        StringBuilder builder = new StringBuilder();
        builder.append("Lv.")
                .append(level);
        return builder.toString();
    }

    /**
     * Direct read with no guard, so a null hots list or an out-of-range pos throws instead of
     * giving a default.
     */
    public int getLevelHots(int pos) {
        return levelHotList.get(pos);
    }

    /**
     * Returns the hots of the next level, or of the top level itself when pos is already the last
     * one, because getTargetLevel clamps there.
     */
    public int getTargetHots(int pos) {
        return getLevelHots(getTargetLevel(pos));
    }

    /**
     * Steps up one level and clamps at the last index: with 5 levels, pos 3 gives 4 and pos 4
     * stays 4. With no rule details the count is 0, so pos < -1 fails for any pos of 0 or more and
     * pos comes back unchanged.
     */
    public int getTargetLevel(int pos) {
        return (pos < (getLevelCount() - 1)) ? (pos + 1) : pos;
    }

    public String getLevelName(int pos) {
        return levelNameList.get(pos);
    }

    /**
     * Counts one outer rule-detail entry per level, and gives 0 when that list was absent from the
     * JSON.
     */
    public int getLevelCount() {
        return (null == ruleDetailLists ? 0 : ruleDetailLists.size());
    }

    /**
     * Returns null only when the whole rule-detail list is missing; an out-of-range pos still
     * throws from List.get.
     */
    public List<RuleDetail> getRuleDetailList(int pos) {
        return ((null == ruleDetailLists) ? null : ruleDetailLists.get(pos));
    }

    /**
     * Applies the same null rule as getRuleDetailList to the upgrade description lists, which are
     * also indexed by level position.
     */
    public List<String> getUpgradeDescList(int pos) {
        return ((null == upgradeDescLists) ? null : upgradeDescLists.get(pos));
    }

    public List<Integer> getLevelHotList() {
        return levelHotList;
    }

    public void setLevelHotList(List<Integer> levelHotList) {
        this.levelHotList = levelHotList;
    }

    public List<String> getLevelNameList() {
        return levelNameList;
    }

    public void setLevelNameList(List<String> levelNameList) {
        this.levelNameList = levelNameList;
    }

    public List<Integer> getWorkoutExportCountList() {
        return workoutExportCountList;
    }

    public void setWorkoutExportCountList(List<Integer> workoutExportCountList) {
        this.workoutExportCountList = workoutExportCountList;
    }

    public List<Integer> getWorkout3DCountList() {
        return workout3DCountList;
    }

    public void setWorkout3DCountList(List<Integer> workout3DCountList) {
        this.workout3DCountList = workout3DCountList;
    }

    public List<Integer> getLushuDownloadCountList() {
        return lushuDownloadCountList;
    }

    public void setLushuDownloadCountList(List<Integer> lushuDownloadCountList) {
        this.lushuDownloadCountList = lushuDownloadCountList;
    }

    public List<Integer> getClubCreateCountList() {
        return clubCreateCountList;
    }

    public void setClubCreateCountList(List<Integer> clubCreateCountList) {
        this.clubCreateCountList = clubCreateCountList;
    }

    public List<Integer> getBangCreateCountList() {
        return bangCreateCountList;
    }

    public void setBangCreateCountList(List<Integer> bangCreateCountList) {
        this.bangCreateCountList = bangCreateCountList;
    }

    public List<Integer> getMedalHangCountList() {
        return medalHangCountList;
    }

    public void setMedalHangCountList(List<Integer> medalHangCountList) {
        this.medalHangCountList = medalHangCountList;
    }

    public List<Integer> getTiroCouponLevelList() {
        return tiroCouponLevelList;
    }

    public void setTiroCouponLevelList(List<Integer> tiroCouponLevelList) {
        this.tiroCouponLevelList = tiroCouponLevelList;
    }

    public List<List<RuleDetail>> getRuleDetailLists() {
        return ruleDetailLists;
    }

    public void setRuleDetailLists(List<List<RuleDetail>> ruleDetailLists) {
        this.ruleDetailLists = ruleDetailLists;
    }

    public List<List<String>> getUpgradeDescLists() {
        return upgradeDescLists;
    }

    public void setUpgradeDescLists(List<List<String>> upgradeDescLists) {
        this.upgradeDescLists = upgradeDescLists;
    }

    public List<TiroCoupon> getTiroCouponInfoList() {
        return tiroCouponInfoList;
    }

    public void setTiroCouponInfoList(List<TiroCoupon> tiroCouponInfoList) {
        this.tiroCouponInfoList = tiroCouponInfoList;
    }

    public RuleConsume getRuleConsume() {
        return ruleConsume;
    }

    public void setRuleConsume(RuleConsume ruleConsume) {
        this.ruleConsume = ruleConsume;
    }
}
