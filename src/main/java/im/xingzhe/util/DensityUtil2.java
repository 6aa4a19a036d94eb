package im.xingzhe.util;

public class DensityUtil2 {
}
