/*
 * Holds a banner's image address, used to load its picture, and its advertisement title, set
 * through the constructor or the setters.
 */
package im.xingzhe.model.json;

import java.io.Serializable;

/**
 * 记录banner商品的数据(这里的url用于进行加载图片)
 */
public class DiscoveryBannerView implements Serializable {
    /**
     * Package-private, so other classes in this package can read the fields directly as well as
     * through the getters.
     */
    String imageUrl;
    String adTitle;

    public DiscoveryBannerView(){
        ;
    }

    public DiscoveryBannerView(String imageUrl, String adTitle){
        this.imageUrl = imageUrl;
        this.adTitle = adTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setAdTitle(String title) {
        this.adTitle = title;
    }
}
