/*
 * Holds the rider and display settings exchanged with a Sprint device and carries them between
 * Android components as a Parcelable. Scalar settings are plain ints, floats and booleans. Weight,
 * stature and alert speed are SprintDecimal objects that keep a metric and a British string side
 * by side. The Parcel constructor and writeToParcel must keep the same field order. equals and
 * hashCode cover every field, including sport, which has no accessor and is reached only through
 * copying and parcelling.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PersonalSettings implements Parcelable {

    /**
     * Marker annotation with no members, used only to tag gender ints; nothing in the shown code
     * checks that a value is one of the GENDER_ constants. The LANGUAGE, UNIT and BACKLIGHT
     * annotations below work the same way.
     */
    public @interface GENDER {

    }

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public @interface LANGUAGE {

    }

    public static final int LANGUAGE_CHINEASE = 0;
    public static final int LANGUAGE_ENGLISH = 1;

    public @interface UNIT {
    }

    /**
     * These two values also pick which side of a SprintDecimal is read. The two-string
     * SprintDecimal constructor leaves unit at 0 and relies on that meaning metric.
     */
    public static final int UNIT_METRIC = 0;
    public static final int UNIT_BRITISH = 1;

    public @interface BACKLIGHT {
    }

    public static final int BACKLIGHT_AUTO = 0;
    public static final int BACKLIGHT_ALWAYS = 1;
    public static final int BACKLIGHT_DISABLE = 2;


    private int age;
    /**
     * 0: 男,1: 女
     */
    @GENDER
    private int gender;
    /**
     * 0:中文，1:英文
     */
    @LANGUAGE
    private int language;
    /**
     * 公英制设置（0：公制，1:英制）
     */
    @UNIT
    private int unit;
    /**
     * 背光控制 （0：自动，1： 一直点亮 2:禁用）
     */
    @BACKLIGHT
    private int backlight;

    /**
     * 时区
     */
    @SerializedName(value = "time_zone")
    private float timeZone;

    /**
     * 自动lap
     */
    @SerializedName(value = "auto_lap")
    private boolean autoLap;

    /**
     * 自动暂停 (默认关)
     */
    @SerializedName(value = "auto_pause")
    private boolean autoPause;

    /**
     * 文件覆盖 （默认关）
     */
    @SerializedName(value = "file_conver")
    private boolean fileCover;

    /**
     * 当前车辆
     */
    @SerializedName(value = "bike_num")
    private int bickNum;

    /**
     * 最大心率
     */
    @SerializedName(value = "MHR")
    private int mhr;

    /**
     * 乳酸阈值
     */
    @SerializedName(value = "LTHR")
    private int lthr;

    /**
     * FTP 功率阈值
     */
    @SerializedName(value = "FTP")
    private int ftp;

    /**
     * 体重单位(公斤),英制单位（磅） 浮点数精度只取小数点一位
     */
    private SprintDecimal weight;
    /**
     * 身高(cm/ft)
     */
    private SprintDecimal stature;
    /**
     * 警示速度
     */
    @SerializedName(value = "ALASPD")
    private SprintDecimal alaSpeed;
    /**
     * 警示心率
     */
    @SerializedName(value = "ALAHR")
    private int alaHr;

    /**
     * 初始化完成标记
     */
    @SerializedName(value = "IsInitBit")
    private boolean isInitBit;

    /**
     * 按键声（默认关）
     */
    @SerializedName(value = "key_tone")
    private boolean keyTone;

    /**
     * The value survives only the copy constructor, parcelling and equality;
     * PersonalSettingsSerializer neither reads nor writes it.
     */
    private int sport;

    /**
     * Leaves every int at 0, booleans false and the three SprintDecimal fields null. Callers must
     * set those decimals before copying or serializing.
     */
    public PersonalSettings() {
    }

    /**
     * Copies each field, wrapping the three decimals in new SprintWeightVal, SprintHeightVal and
     * SprintMaxSpdVal objects. Lazy unit conversion on the copy therefore fills only the copy's
     * cached strings. Stature must not be null, because the SprintDecimal copy constructor reads
     * val.unit.
     */
    public PersonalSettings(PersonalSettings personalSettings) {
        this.weight = new SprintWeightVal(personalSettings.weight);
        this.age = personalSettings.age;
        this.stature = new SprintHeightVal(personalSettings.stature);
        this.gender = personalSettings.gender;
        this.language = personalSettings.language;
        this.unit = personalSettings.unit;
        this.backlight = personalSettings.backlight;
        this.timeZone = personalSettings.timeZone;
        this.autoLap = personalSettings.autoLap;
        this.autoPause = personalSettings.autoPause;
        this.fileCover = personalSettings.fileCover;
        this.bickNum = personalSettings.bickNum;
        this.alaHr = personalSettings.alaHr;
        this.mhr = personalSettings.mhr;
        this.lthr = personalSettings.lthr;
        this.ftp = personalSettings.ftp;
        this.alaSpeed = new SprintMaxSpdVal(personalSettings.alaSpeed);
        this.isInitBit = personalSettings.isInitBit;
        this.keyTone = personalSettings.keyTone;
        this.sport = personalSettings.sport;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, so its read order defines the
     * wire layout.
     */
    public static final Creator<PersonalSettings> CREATOR = new Creator<PersonalSettings>() {
        @Override
        public PersonalSettings createFromParcel(Parcel in) {
            return new PersonalSettings(in);
        }

        @Override
        public PersonalSettings[] newArray(int size) {
            return new PersonalSettings[size];
        }
    };

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @GENDER
    public int getGender() {
        return gender;
    }

    public void setGender(@GENDER int gender) {
        this.gender = gender;
    }

    @LANGUAGE
    public int getLanguage() {
        return language;
    }

    public void setLanguage(@LANGUAGE int language) {
        this.language = language;
    }

    @UNIT
    public int getUnit() {
        return unit;
    }

    public void setUnit(@UNIT int unit) {
        this.unit = unit;
    }

    @BACKLIGHT
    public int getBacklight() {
        return backlight;
    }

    public void setBacklight(@BACKLIGHT int backlight) {
        this.backlight = backlight;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAutoLap() {
        return autoLap;
    }

    public void setAutoLap(boolean autoLap) {
        this.autoLap = autoLap;
    }

    public boolean isAutoPause() {
        return autoPause;
    }

    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    public boolean isFileCover() {
        return fileCover;
    }

    public void setFileCover(boolean fileCover) {
        this.fileCover = fileCover;
    }

    public int getBickNum() {
        return bickNum;
    }

    public void setBickNum(int bickNum) {
        this.bickNum = bickNum;
    }

    public int getMhr() {
        return mhr;
    }

    public void setMhr(int mhr) {
        this.mhr = mhr;
    }

    public int getLthr() {
        return lthr;
    }

    public void setLthr(int lthr) {
        this.lthr = lthr;
    }

    public int getFtp() {
        return ftp;
    }

    public void setFtp(int ftp) {
        this.ftp = ftp;
    }

    public SprintDecimal getWeight() {
        return weight;
    }

    public void setWeight(SprintDecimal weight) {
        this.weight = weight;
    }

    public SprintDecimal getStature() {
        return stature;
    }

    public void setStature(SprintDecimal stature) {
        this.stature = stature;
    }

    public SprintDecimal getAlaSpeed() {
        return alaSpeed;
    }

    public void setAlaSpeed(SprintDecimal alaSpeed) {
        this.alaSpeed = alaSpeed;
    }

    public int getAlaHr() {
        return alaHr;
    }

    public void setAlaHr(int alaHr) {
        this.alaHr = alaHr;
    }

    public boolean isInitBit() {
        return isInitBit;
    }

    public void setInitBit(boolean initBit) {
        isInitBit = initBit;
    }

    public boolean isKeyTone() {
        return keyTone;
    }

    public void setKeyTone(boolean keyTone) {
        this.keyTone = keyTone;
    }


    /**
     * Reads in exactly the order writeToParcel writes. Booleans arrive as one byte, except
     * keyTone, which is an int; changing the width on only one side would shift every later field.
     * readParcelable restores whichever SprintDecimal subclass was written, or null if null was
     * written.
     */
    protected PersonalSettings(Parcel in) {
        weight = in.readParcelable(SprintDecimal.class.getClassLoader());
        age = in.readInt();
        stature = in.readParcelable(SprintDecimal.class.getClassLoader());
        gender = in.readInt();
        language = in.readInt();
        unit = in.readInt();
        backlight = in.readInt();
        timeZone = in.readFloat();
        autoLap = in.readByte() != 0;
        autoPause = in.readByte() != 0;
        fileCover = in.readByte() != 0;
        bickNum = in.readInt();
        mhr = in.readInt();
        lthr = in.readInt();
        ftp = in.readInt();
        alaSpeed = in.readParcelable(SprintDecimal.class.getClassLoader());
        alaHr = in.readInt();
        isInitBit = in.readByte() != 0;
        keyTone = in.readInt() != 0;
        sport = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence the Parcel constructor reads; a null decimal is written as null and
     * comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(weight, flags);
        dest.writeInt(age);
        dest.writeParcelable(stature, flags);
        dest.writeInt(gender);
        dest.writeInt(language);
        dest.writeInt(unit);
        dest.writeInt(backlight);
        dest.writeFloat(timeZone);
        dest.writeByte((byte) (autoLap ? 1 : 0));
        dest.writeByte((byte) (autoPause ? 1 : 0));
        dest.writeByte((byte) (fileCover ? 1 : 0));
        dest.writeInt(bickNum);
        dest.writeInt(mhr);
        dest.writeInt(lthr);
        dest.writeInt(ftp);
        dest.writeParcelable(alaSpeed, flags);
        dest.writeInt(alaHr);
        dest.writeByte((byte) (isInitBit ? 1 : 0));
        dest.writeInt(keyTone ? 1 : 0);
        dest.writeInt(sport);
    }

    /**
     * Compares every field. timeZone uses Float.compare, so NaN equals NaN while 0.0 and -0.0
     * differ. The decimals compare class, unit and both cached strings, so a weight stored as
     * "65.5" is unequal to one stored as "65.50". A value whose British side was filled by
     * conversion no longer equals an unconverted copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersonalSettings that = (PersonalSettings) o;

        if (age != that.age) return false;
        if (gender != that.gender) return false;
        if (language != that.language) return false;
        if (unit != that.unit) return false;
        if (backlight != that.backlight) return false;
        if (Float.compare(that.timeZone, timeZone) != 0) return false;
        if (autoLap != that.autoLap) return false;
        if (autoPause != that.autoPause) return false;
        if (fileCover != that.fileCover) return false;
        if (bickNum != that.bickNum) return false;
        if (mhr != that.mhr) return false;
        if (lthr != that.lthr) return false;
        if (ftp != that.ftp) return false;
        if (alaHr != that.alaHr) return false;
        if (keyTone != that.keyTone) return false;
        if (sport != that.sport) return false;
        if (isInitBit != that.isInitBit) return false;
        if (weight != null ? !weight.equals(that.weight) : that.weight != null) return false;
        if (stature != null ? !stature.equals(that.stature) : that.stature != null) return false;
        return alaSpeed != null ? alaSpeed.equals(that.alaSpeed) : that.alaSpeed == null;

    }

    /**
     * Mixes the same fields as equals in a chain with multiplier 31. The timeZone test treats
     * -0.0f like +0.0f, because -0.0f != +0.0f is false in Java, so both hash to 0. This stays
     * consistent with equals, since unequal objects may share a hash.
     */
    @Override
    public int hashCode() {
        int result = weight != null ? weight.hashCode() : 0;
        result = 31 * result + age;
        result = 31 * result + (stature != null ? stature.hashCode() : 0);
        result = 31 * result + gender;
        result = 31 * result + language;
        result = 31 * result + unit;
        result = 31 * result + backlight;
        result = 31 * result + (timeZone != +0.0f ? Float.floatToIntBits(timeZone) : 0);
        result = 31 * result + (autoLap ? 1 : 0);
        result = 31 * result + (autoPause ? 1 : 0);
        result = 31 * result + (fileCover ? 1 : 0);
        result = 31 * result + bickNum;
        result = 31 * result + mhr;
        result = 31 * result + lthr;
        result = 31 * result + ftp;
        result = 31 * result + (alaSpeed != null ? alaSpeed.hashCode() : 0);
        result = 31 * result + alaHr;
        result = 31 * result + (keyTone ? 1 : 0);
        result = 31 * result + sport;
        result = 31 * result + (isInitBit ? 1 : 0);
        return result;
    }
}
