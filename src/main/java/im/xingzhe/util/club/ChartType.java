package im.xingzhe.util.club;

/**
 * The charts of a club's statistics page, in the order they are listed.
 */
public enum ChartType {
    ACTIVE,
    MEMBERS,
    PEOPLE_AVA_HOTS_PER_MONTH,
    HOTS_PER_MONTH,
    CUPS_PER_MONTH,
    LOCAL_RANKING,
    NATIONWIDE_RANKING
}
