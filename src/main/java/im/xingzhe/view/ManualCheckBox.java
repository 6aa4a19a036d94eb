/*
 * Checkbox with an empty toggle: CompoundButton's click path calls toggle and still notifies its
 * OnClickListener, so the owner sees taps and decides the state itself.
 */
package im.xingzhe.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class ManualCheckBox extends AppCompatCheckBox {

    public ManualCheckBox(Context context) {
        super(context);
    }

    public ManualCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 点击不切换状态，只能通过 setChecked 修改
    @Override
    public void toggle() {
    }
}
