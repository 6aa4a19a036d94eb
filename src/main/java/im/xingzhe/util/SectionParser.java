package im.xingzhe.util;

public class SectionParser {
}
