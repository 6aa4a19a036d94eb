// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: the input bar of the chat screen, a text field
// with a send button and a menu of extra items.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private final EditText editText;
    private final LinearLayout extendMenu;
    private ChatInputMenuListener listener;

    /**
     * Builds its bar in code, so it is ready once constructed, with no emoji panel, voice button
     * or keyboard switching; EaseUI's menu inflates its layout and must get init() before use.
     */
    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button more = new Button(context);
        more.setText("+");
        editText = new EditText(context);
        Button send = new Button(context);
        send.setText("Send");
        bar.addView(more);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        final HorizontalScrollView menuScroll = new HorizontalScrollView(context);
        extendMenu = new LinearLayout(context);
        menuScroll.addView(extendMenu);
        menuScroll.setVisibility(GONE);
        addView(bar);
        addView(menuScroll);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScroll.setVisibility(menuScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.length() > 0 && listener != null) {
                    editText.setText("");
                    listener.onSendMessage(text);
                }
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId,
            final EaseChatExtendMenuItemClickListener clickListener) {
        TextView item = new TextView(getContext());
        int pad = DensityUtil.dip2px(getContext(), 8);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER);
        item.setText(nameRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(itemId, v);
                }
            }
        });
        extendMenu.addView(item);
    }

    /** Adds a mention to the text being typed. */
    public void addAtInfo(String text) {
        editText.append(text);
    }
}
