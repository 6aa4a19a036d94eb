/*
 * Shared base for news items drawn with the picture-with-text layout: it fixes the layout to
 * layout_club_simple_news and declares the six views subclasses fill in their own bind methods,
 * while the news type code still comes from each subclass's getType.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;

abstract class SimpleClubNews extends BaseClubNews {
    @InjectView(R.id.iv_club_pic)
    ImageView picView;

    @InjectView(R.id.tv_club_content)
    TextView contentView;

    @InjectView(R.id.tv_club_title_small)
    TextView titleSmallView;

    @InjectView(R.id.tv_club_text1)
    TextView textView1;

    @InjectView(R.id.tv_club_text2)
    TextView textView2;

    @InjectView(R.id.ct_pic_with_text)
    ViewGroup containerView;

    public SimpleClubNews(Context context, ViewGroup parent, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    int getLayoutRes() {
        return R.layout.layout_club_simple_news;
    }
}
