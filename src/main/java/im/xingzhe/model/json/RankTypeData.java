/*
 * Holds two lists of RankType entries, named left and right.
 */
package im.xingzhe.model.json;

import java.util.List;

public class RankTypeData {
    public List<RankType> left;

    public List<RankType> right;
}
