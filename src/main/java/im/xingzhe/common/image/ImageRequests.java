package im.xingzhe.common.image;

public class ImageRequests {
}
