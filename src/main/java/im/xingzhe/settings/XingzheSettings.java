package im.xingzhe.settings;

public class XingzheSettings {
}
