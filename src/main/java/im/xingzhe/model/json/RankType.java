/*
 * Holds an id, readable through a getter, and a rank that can only be set.
 */
package im.xingzhe.model.json;


public class RankType {

    private int id;
    private int rank;

    public int getId() {
        return id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
