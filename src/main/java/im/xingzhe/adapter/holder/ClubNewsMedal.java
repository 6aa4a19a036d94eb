/*
 * Shows a club news entry about a medal: the ImagesNews base binding, a highlighted bold medal
 * title in brackets, and the medal picture as its single image. Tapping the picture opens the
 * medal's detail page. getLayoutRes, getType and getTypeLabel supply the parent class with this
 * entry's layout, the type value 3 and the label view.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2.ClubNewsListener;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsMedal;
import im.xingzhe.util.MedalUtils;

public class ClubNewsMedal extends ImagesNews {

    @InjectView(R.id.tv_club_news_medal_content)
    TextView medalTitleView;

    @InjectView(R.id.iv_news_medal_pic)
    ImageView medalPic;

    public ClubNewsMedal(Context context, ViewGroup parent, ClubNewsListener listener) {
        super(context, parent, listener);
    }

    @Override
    ImageView getTypeLabel() {
        return medalPic;
    }

    @Override
    public void bind(ClubNews news, int commentsVisibility) {
        super.bind(news, commentsVisibility);
        final NewsMedal medal = (NewsMedal) news.getContent();
        Context context = itemView.getContext();

        CharSequence title = formatHighlightBold(R.string.club_simple_news_madel_title_fm,
                ContextCompat.getColor(context, R.color.club_gery_dark), true, "【" + medal.getMedalTitle() + "】");
        medalTitleView.setText(title);

        bindSingleImage(news, medal.getMedalPic());

        // Id and level are copied into finals for the click handler, so each rebind installs a new
        // handler carrying the new medal's values.
        final long medalId = medal.getMedalId();
        final int level = medal.getLevel();
        medalPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedalUtils.openMedalDetail(v.getContext(), medalId, level);
            }
        });
    }

    @Override
    int getLayoutRes() {
        return R.layout.item_club_news_medal;
    }

    @Override
    int getType() {
        return 3;
    }
}
