package im.xingzhe.util;

public final class  SharedHolder {

    /**
     * Created once when the class loads; every caller shares this one object.
     */
    private static final com.d.a.b_2 instance = new com.d.a.b_2(com.d.a.i.a);
    private SharedHolder(){}
    public static com.d.a.b_2 getInstance() {
        return instance;
    }
}
