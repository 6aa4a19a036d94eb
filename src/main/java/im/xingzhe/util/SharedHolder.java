/*
 * Provides one event bus shared across the process, accepting posts and registrations from any
 * thread.
 */
package im.xingzhe.util;

public final class  SharedHolder {

    private static final com.squareup.otto.Bus instance = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);
    private SharedHolder(){}
    public static com.squareup.otto.Bus getInstance() {
        return instance;
    }
}
