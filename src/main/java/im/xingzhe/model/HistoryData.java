/*
 * Holds a name string and a value string, exposing only getters.
 */
package im.xingzhe.model;


public class HistoryData {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
