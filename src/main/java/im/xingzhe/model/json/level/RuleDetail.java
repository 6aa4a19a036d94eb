/*
 * Describes one level rule entry, filled by fastjson from the snake-case keys in its annotations
 * and passed between Android components as a Parcelable. The Parcel constructor reads the same six
 * fields, in the same order and with the same types, that writeToParcel writes. Adding or
 * reordering a field must change both together, or every later value is read into the wrong field.
 */
package im.xingzhe.model.json.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 规则详情相关消息
 */
public class RuleDetail implements Parcelable {

    //规则标题
    @JSONField(name = "rule_title")
    private String ruleTitle;
    //规则描述信息
    @JSONField(name = "rule_desc")
    private String ruleDesc;
    //点亮图标链接
    @JSONField(name = "rule_pic_on")
    private String rulePicOn;
    //暗淡图标链接
    @JSONField(name = "rule_pic_off")
    private String rulePicOff;
    //规则弹出信息
    @JSONField(name = "rule_popview")
    private String rulePopView;
    //跳转模块信息
    @JSONField(name = "redirect_type")
    private int redirectType;

    public RuleDetail() {
        super();
    }

    /**
     * Rebuilds an instance for CREATOR by reading five strings and then one int, mirroring
     * writeToParcel; a string written as null comes back as null.
     */
    protected RuleDetail(Parcel in) {
        this.ruleTitle = in.readString();
        this.ruleDesc = in.readString();
        this.rulePicOn = in.readString();
        this.rulePicOff = in.readString();
        this.rulePopView = in.readString();
        this.redirectType = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ruleTitle);
        dest.writeString(this.ruleDesc);
        dest.writeString(this.rulePicOn);
        dest.writeString(this.rulePicOff);
        dest.writeString(this.rulePopView);
        dest.writeInt(this.redirectType);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild RuleDetail objects and arrays
     * from a Parcel, so it must stay public, static and under this name.
     */
    public static final Creator<RuleDetail> CREATOR = new Creator<RuleDetail>() {
        @Override
        public RuleDetail createFromParcel(Parcel source) {
            return new RuleDetail(source);
        }

        @Override
        public RuleDetail[] newArray(int size) {
            return new RuleDetail[size];
        }
    };

    public String getRuleTitle() {
        return ruleTitle;
    }

    public void setRuleTitle(String ruleTitle) {
        this.ruleTitle = ruleTitle;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public String getRulePicOn() {
        return rulePicOn;
    }

    public void setRulePicOn(String rulePicOn) {
        this.rulePicOn = rulePicOn;
    }

    public String getRulePicOff() {
        return rulePicOff;
    }

    public void setRulePicOff(String rulePicOff) {
        this.rulePicOff = rulePicOff;
    }

    public String getRulePopView() {
        return rulePopView;
    }

    public void setRulePopView(String rulePopView) {
        this.rulePopView = rulePopView;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }
}
