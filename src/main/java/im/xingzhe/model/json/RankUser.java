package im.xingzhe.model.json;

/**
 * A user of a rank list, with the rank and the details shown on the user's profile.
 */
public class RankUser extends RankUserDetail {
}
