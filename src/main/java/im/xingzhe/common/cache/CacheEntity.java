package im.xingzhe.common.cache;

public class CacheEntity {
}
