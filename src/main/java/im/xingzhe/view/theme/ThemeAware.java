package im.xingzhe.view.theme;

/**
 * A view that draws itself in the colours of a dashboard style.
 */
public interface ThemeAware {

    void setTheme(DashboardStyle theme);
}
