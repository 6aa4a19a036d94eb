package im.xingzhe.model.data;

public class Notepoint {
}
