package im.xingzhe.model.lushu;

public class WayPointImpl {
}
