package im.xingzhe.util.text;

public class FileUtils {
}
