package im.xingzhe.util;

public class WebIntentBuilder {
}
