package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A third-party feed ad: images (mcs), titles (tcs), click url (cu) and action type (cat),
 * click tracking urls (ctck, extck).
 */
public class AdResponseBean {

    private int cat;
    private List<String> ctck;
    private String cu;
    private List<String> extck;
    private List<McsBean> mcs;
    private List<TcsBean> tcs;

    public int getCat() {
        return cat;
    }

    public List<String> getCtck() {
        return ctck;
    }

    public String getCu() {
        return cu;
    }

    public List<String> getExtck() {
        return extck;
    }

    public List<McsBean> getMcs() {
        return mcs;
    }

    public List<TcsBean> getTcs() {
        return tcs;
    }

    /** An image of the ad. */
    public static class McsBean {
        private String u;

        public String getU() {
            return u;
        }
    }

    /** A title of the ad. */
    public static class TcsBean {
        private String t;

        public String getT() {
            return t;
        }
    }
}
