package im.xingzhe.settings;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceManager {

    public static final int TYPEFACE_BOLD = 1;

    public static final int TYPEFACE_FUTURA = 2;

    private Typeface boldTypeface;

    private Typeface futuraTypeface;

    private static volatile TypefaceManager instance = null;

    private TypefaceManager() {

    }

    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AkzidenzGrotConBQ_Bold.otf");
        futuraTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Futura_LT_Condensed_Extra_Bold.ttf");
    }

    public Typeface getTypeface(int type) {
        Typeface result = null;
        switch (type) {
            case TYPEFACE_BOLD:
                result = boldTypeface;
                break;
            case TYPEFACE_FUTURA:
                result = futuraTypeface;
                break;
            default:
        }
        return result;
    }
}
