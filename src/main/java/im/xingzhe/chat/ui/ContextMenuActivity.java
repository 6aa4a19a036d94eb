/*
 * Shows a context menu for one chat message, with the layout chosen by the message's type, and
 * returns the user's choice as a result code. ChatFragment starts it with the message as a
 * parcelable extra and reads COPY_RESULT, DELETE_RESULT or FORWARD_RESULT in onActivityResult. A
 * touch that reaches the activity's own onTouchEvent finishes it without a result, so the caller
 * sees a cancellation.
 */
package im.xingzhe.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;

import im.xingzhe.R;

public class ContextMenuActivity extends Activity {

    public static final int COPY_RESULT = 1;
    public static final int DELETE_RESULT = 2;
    public static final int FORWARD_RESULT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Reads the message ChatFragment put under "message". Text messages flagged as voice or
        // video calls, and file messages, reuse the location layout.
        EMMessage message = (EMMessage) getIntent().getParcelableExtra("message");
        EMMessage.Type type = message.getType();
        switch (type) {
        case TXT:
            if (message.getBooleanAttribute("is_video_call", false)
                    || message.getBooleanAttribute("is_voice_call", false)) {
                setContentView(R.layout.em_context_menu_for_location);
            } else {
                setContentView(R.layout.em_context_menu_for_text);
            }
            break;
        case LOCATION:
            setContentView(R.layout.em_context_menu_for_location);
            break;
        case IMAGE:
            setContentView(R.layout.em_context_menu_for_image);
            break;
        case VOICE:
            setContentView(R.layout.em_context_menu_for_voice);
            break;
        case VIDEO:
            setContentView(R.layout.em_context_menu_for_video);
            break;
        case FILE:
            setContentView(R.layout.em_context_menu_for_location);
            break;
        default:
            break;
        }
    }

    /**
     * A touch not consumed by a menu view closes the menu with no result set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Each of these three handlers takes a View, the signature a layout onClick attribute calls,
     * and finishes right after setting its result code.
     */
    public void copy(View view) {
        setResult(COPY_RESULT);
        finish();
    }

    public void delete(View view) {
        setResult(DELETE_RESULT);
        finish();
    }

    public void forward(View view) {
        setResult(FORWARD_RESULT);
        finish();
    }

}
