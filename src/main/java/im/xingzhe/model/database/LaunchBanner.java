package im.xingzhe.model.database;

public class LaunchBanner {
}
