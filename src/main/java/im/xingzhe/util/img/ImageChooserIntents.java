package im.xingzhe.util.img;

public class ImageChooserIntents {
}
