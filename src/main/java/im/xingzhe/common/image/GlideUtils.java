package im.xingzhe.common.image;

public class GlideUtils {
}
