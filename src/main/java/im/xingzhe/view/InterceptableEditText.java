/*
 * EditText that lets a registered listener handle the Back key in onKeyPreIme, before the input
 * method gets it.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 可拦截返回键的 EditText
 */
public class InterceptableEditText extends EditText{

    /**
     * Null means every key, Back included, gets default handling.
     */
    private KeyPreImeListener keyPreImeListener;

    public InterceptableEditText(Context context) {
        super(context);
    }

    public InterceptableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InterceptableEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only Back is routed, and only when a listener is set; the listener's return value is
        // passed straight back, so true consumes the event and false lets it continue to the input
        // method.
        if(keyCode == KeyEvent.KEYCODE_BACK && keyPreImeListener != null){
            return keyPreImeListener.handleKeyPreIme(keyCode, event);
        }else{
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Passing null restores default handling.
     */
    public void setOnKeyPreImeListener(KeyPreImeListener listener){
        this.keyPreImeListener = listener;
    }


    public interface KeyPreImeListener{
        /**
         * Return true to consume the key.
         */
        boolean handleKeyPreIme(int keyCode, KeyEvent event);
    }


}
