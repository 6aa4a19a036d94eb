package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;
import java.util.List;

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
}
