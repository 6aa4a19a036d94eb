/*
 * Shows keyword strings as single-line, centered TextViews built in code. Text size, padding,
 * color and background are set once when a view is created, and each bind only sets the text.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

import java.util.List;

/**
 * Topic 参赛的关键字列表
 */
public class KeywordAdapter extends BaseListAdapter<String> {

    public KeywordAdapter(Context context,List<String> keywords) {
        super(context,keywords);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling happens only for a new view: 14sp text, 8dp padding on all sides, the
        // topic_keyword_color text color and the topic_keywords_bg background. Recycled views keep
        // all of it.
        if (convertView == null) {
            TextView textView = new TextView(context);
            convertView = textView;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            int h = DensityUtil2.dp2px(context, 8);
            int v = DensityUtil2.dp2px(context, 8);
            textView.setPadding(h, v, h, v);
            int textColor = context.getResources().getColor(R.color.topic_keyword_color);
            textView.setTextColor(textColor);
            textView.setBackgroundResource(R.drawable.topic_keywords_bg);
        }

        final TextView keywordView = (TextView) convertView;
        // Items are plain Strings, so getItem's result is shown as is.
        keywordView.setText(getItem(position));

        return convertView;
    }
}
