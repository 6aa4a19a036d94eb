/*
 * Models a coupon in two shapes: as a plain listing, or as a purchased record that wraps the
 * coupon together with the buyer and the purchase details. The constructor picks the parser by
 * whether a keycode is present, then initState turns the parsed flags into one client-side state.
 * Both shapes share parseCommonCoupon, so the coupon fields are filled the same way either way.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券的实体类
 */
public class Coupon {

    /**
     * 优惠券类型
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_INSURANCE = 2;

    /**
     * 优惠券的状态
     */
    public static final int STATE_COMMON = 0;  /*normal status*/
    public static final int STATE_PURCHASED = 1; /*has purchased*/
    public static final int STATE_EXPIRED = 2; /*expired*/
    public static final int STATE_USED = 3; /*used*/
    public static final int STATE_DELETED = 4; /*deleted*/


    ////////////////// acoupon info(查询优惠列表的时候返回)
    public long couponId;
    public String title;
    public UserInfo userInfo;
    public int credits;
    public int type;
    public int curStock;   //剩余可兑换数量
    public int totalStock; //总库存量
    public long createTime;
    public String headFileName;
    public String productFileName;
    public String description;
    public String useRule;
    public long endTime;  //优惠券兑换使用的结束时间
    public long startTime; //优惠卷兑换使用的开始时间
    public boolean isDeleted; //优惠的是否被删除(运营回收该优惠)

    /**
     * Derived only by initState from isDeleted and purchaseInfo; it is not read from the JSON.
     */
    public int state = 0; //优惠的在客户端的状态

    public PurchaseInfo purchaseInfo; //购买的信息(购买后返回的)


    /**
     * A null keycode means a plain coupon listing; any keycode means a purchase record, whose
     * coupon data sits under "acoupon".
     */
    public Coupon(JSONObject response) throws JSONException{
        String keyCode = JsonUtils.getString("keycode", response);

        if (keyCode == null){
            parseCommonCoupon(response);
        }else {
          parsePurchasedCoupon(response);
        }

        // Must run after parsing, because it reads purchaseInfo and isDeleted set by the parsers.
        initState();
    }

    /**
     * Without a purchase the state is COMMON, or DELETED when isDeleted is set. With a purchase it
     * is PURCHASED, raised to USED, or else to EXPIRED, so used wins over expired and deletion is
     * ignored. Example: isUsed true and isExpire true gives STATE_USED.
     */
    private void initState(){

        if (purchaseInfo == null){

            state = STATE_COMMON;
            if (isDeleted){
                state = STATE_DELETED;
            }

        }else {

            state = STATE_PURCHASED;

            if (purchaseInfo.isUsed){
                state = STATE_USED;
            }else if (purchaseInfo.isExpire){
                state = STATE_EXPIRED;
            }
        }

    }


    /**
     * Reads the flat coupon fields from the object it is given, which is the response itself for
     * listings and the nested "acoupon" object for purchases.
     */
    private void parseCommonCoupon(JSONObject json){
        couponId = JsonUtils.getLong("acouponid", json);
        type = JsonUtils.getInt("type", json);
        credits = JsonUtils.getInt("credits", json);
        curStock = JsonUtils.getInt("stock", json);
        totalStock = JsonUtils.getInt("total_stock", json);
        createTime = JsonUtils.getLong("create_time", json);

        startTime = JsonUtils.getLong("start_time", json);
        endTime = JsonUtils.getLong("end_time", json);

        title = JsonUtils.getString("title", json);
        description = JsonUtils.getString("description", json);

        useRule = JsonUtils.getString("use_rule", json);
        headFileName = JsonUtils.getString("head_file_name", json);
        productFileName = JsonUtils.getString("product_file_name", json);

        isDeleted = JsonUtils.getBoolean("deleted", json);

    }


    /**
     * Fills the coupon fields from the nested object, then the buyer, then a new PurchaseInfo from
     * the top-level keys; setting purchaseInfo is what later marks the coupon as purchased.
     */
    private void parsePurchasedCoupon(JSONObject json){
        //acoupon
        JSONObject jsonCoupon = JsonUtils.getJSONObject("acoupon", json);
        parseCommonCoupon(jsonCoupon);

        //user
        JSONObject userJson = JsonUtils.getJSONObject("user", json);
        userInfo = new UserInfo(userJson);

        //purchase info
        purchaseInfo = new PurchaseInfo();
        purchaseInfo.purchaseId = JsonUtils.getLong("id", json);
        purchaseInfo.keycode = JsonUtils.getString("keycode", json);
        purchaseInfo.createTime = JsonUtils.getInt("create_time", json);
        purchaseInfo.isUsed = JsonUtils.getBoolean("is_used", json);
        purchaseInfo.credits = JsonUtils.getInt("credits", json);
        // Only a numeric 1 counts as expired; any other number is treated as not expired.
        purchaseInfo.isExpire = JsonUtils.getInt("is_expire", json) == 1;

    }


    /**
     * Buyer details from the purchase record's "user" object; as a non-static inner class, each
     * instance belongs to an enclosing Coupon.
     */
    public class UserInfo {

        public long userId;
        public String username;
        public String avatar;
        public long totalDistance;
        public int totalCredits;

        public UserInfo(JSONObject json){
            userId = JsonUtils.getLong("userid", json);
            username = JsonUtils.getString("username", json);
            avatar = JsonUtils.getString("avatar", json);
            totalDistance = JsonUtils.getLong("total_distance", json);
            totalCredits = JsonUtils.getInt("credits", json);
        }
    }

    /**
     * Present only on purchased coupons; its isUsed and isExpire flags drive initState.
     */
    public class PurchaseInfo {

        public long purchaseId;
        public String keycode; //已购买的key
        public long createTime; //购买的时间
        public boolean isUsed; //是否使用
        public int credits; //购买支付的积分
        public boolean isExpire; //购买是否过期
    }

}
