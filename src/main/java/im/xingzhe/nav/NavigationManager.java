/*
 * A lazily created singleton that forwards the navigation query to NavServiceConnector.
 */
package im.xingzhe.nav;

/**
 * 导航状态入口：查询导航服务是否正在导航
 */
public class NavigationManager {

    private static NavigationManager instance;

    private NavigationManager() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    public boolean isNavigating() {
        return NavServiceConnector.getInstance().isNavigating();
    }
}
