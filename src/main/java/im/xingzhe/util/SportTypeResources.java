package im.xingzhe.util;

public class SportTypeResources {
}
