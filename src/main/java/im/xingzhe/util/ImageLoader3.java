package im.xingzhe.util;

public class ImageLoader3 {
}
