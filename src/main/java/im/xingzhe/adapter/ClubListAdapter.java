/*
 * Shows clubs in a sectioned, pinned-header list whose data all comes from the presenter. Section
 * 0 is a search entry with no rows, and sections 1 onward map to presenter groups 0 onward. That
 * is why every presenter call subtracts one from the section. Headers are either the search tile
 * or a group title, and the title is styled one of two ways depending on whether the presenter is
 * in recommended mode. Each club row binds its avatar, counts, city, hot value and medals, and a
 * tap is reported both to the presenter and to module tracking.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.adapter.holder.ClubListVH;
import im.xingzhe.adapter.holder.ClubSectionHolder;
import im.xingzhe.adapter.holder.SearchHolder;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubListPresenter;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class ClubListAdapter extends SectionAdapter {

    /**
     * View type for the search header, returned only for position 0 by getPinnedHeaderViewType and
     * accepted as a section type by isSectionViewType.
     */
    private static final int TYPE_SEARCH = 1;

    private ClubListPresenter presenter;

    public ClubListAdapter(ClubListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getSectionCount() {
        // One extra section is added in front of the presenter's groups for the search header; for
        // example, 3 groups give 4 sections.
        return presenter.getGroupCount() + 1;
    }

    @Override
    protected int getCountInSection(int section) {
        // The search section has no rows; any other section asks the presenter about group section
        // - 1.
        return section == 0 ? 0 : presenter.getClubCount(section - 1);
    }

    @Override
    public View getPinnedHeaderView(ViewGroup parent, View convertView, int position, int viewType) {
        // A recycled convertView is reused as is, so it must have been inflated for the same
        // viewType.
        if (convertView == null) {
            convertView = createHeaderViewHolder(parent, viewType).itemView;
        }
        // A new holder wrapper is built around the view on every call, so bindHeader can tell the
        // two header kinds apart by holder class.
        bindHeader(viewType != TYPE_SEARCH ? new ClubSectionHolder(convertView) : new SearchHolder(convertView), position);
        return convertView;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_SEARCH:
                return new SearchHolder(inflater.inflate(R.layout.item_club_search_view, parent, false));
            default:
                return new ClubSectionHolder(inflater.inflate(R.layout.item_club_list_header, parent, false));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return null;
    }

    protected ClubListVH createClubViewHolder(ViewGroup parent, int viewType) {
        return new ClubListVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_list, parent, false));
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        // 显示具体的数据
        if (holder instanceof ClubSectionHolder) {
            ClubSectionHolder sectionHolder = (ClubSectionHolder) holder;
            // Here position acts as a section index that includes the search section, so
            // subtracting one gives the presenter group whose title is shown.
            CharSequence sectionName = getSectionName(position - 1);
            sectionHolder.sectionTitle.setText(sectionName);

            if (presenter.isRecommended()) {
                // 按分组位置选择推荐俱乐部类型
                final int type;
                // In recommended mode, each of the first three group sections passes its own fixed
                // type number to the recommended-clubs screen; any other section passes 0.
                switch (position) {
                    case 1:
                        type = 9;
                        break;
                    case 2:
                        type = 1;
                        break;
                    case 3:
                        type = 10;
                        break;
                    default:
                        type = 0;
                        break;
                }

                // Both headers set the title's compound drawables to none, so a recycled header
                // never keeps a drawable from an earlier bind.
                sectionHolder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sectionHolder.arrow.setVisibility(View.VISIBLE);
                sectionHolder.seeMore.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClubNavigator.openRecommendedClubs(v.getContext(), type);
                    }
                };
                sectionHolder.seeMore.setOnClickListener(clickListener);
                sectionHolder.itemView.setOnClickListener(clickListener);
                // A white background marks clickable recommended headers; the other branch uses
                // the section background colour and hides the arrow and "see more".
                sectionHolder.itemView.setBackgroundResource(R.color.white);
            } else {
                sectionHolder.arrow.setVisibility(View.GONE);
                sectionHolder.seeMore.setVisibility(View.GONE);

                sectionHolder.sectionTitle.setCompoundDrawables(null, null, null, null);
                sectionHolder.itemView.setBackgroundResource(R.color.club_section_view_bg);
            }
        } else if (holder instanceof SearchHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the search tap as an analytics event before the search screen opens
                    // with an empty query.
                    MobclickAgent.onEventValue(v.getContext(), "v20_club_search", null, 1);

                    ClubNavigator.openClubSearch(v.getContext(), "");
                }
            });
        }
    }

    protected void bindClubHolder(ClubListVH clubHolder, int section, int pos) {
        // Section 0 never has rows, so club sections are shifted back by one to reach the
        // presenter's group index.
        final ClubV4 club = presenter.getClub(section - 1, pos);
        final Context context = clubHolder.itemView.getContext();

        // Loads the avatar with a size suffix added to its URL by ImageLoader3, and shows the
        // placeholder both while loading and on error.
        Glide.with(context).load(ImageLoader3.getInstance().buildUrl(club.getPicUrl(), "!medal.S"))
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder))
                .into(clubHolder.avatarView);

        // Only an isPartner value of exactly 1 shows the frame; every other value hides it, which
        // also resets recycled rows.
        if (club.getIsPartner() == 1) {
            clubHolder.mIvAuthFrame.setVisibility(View.VISIBLE);
        } else {
            clubHolder.mIvAuthFrame.setVisibility(View.GONE);
        }

        clubHolder.nameView.setText(club.getTitle());
        clubHolder.memberCountView.setText(context.getString(
                R.string.club_list_item_member_num,
                club.getMemberCount()));

        // A null or empty city becomes "", so setText never gets null.
        String location = TextSpanUtils.isEmptyOrNull(club.getCityName()) ? "" : club.getCityName();

        clubHolder.cityView.setText(location);

        // Shows the cup count with an "x" prefix; for example, 3 cups gives "x3".
        clubHolder.cups.setText(String.valueOf("x" + club.getCupCount()));
        // Recommended mode shows total hots, while other modes show the monthly hot value; the
        // cast to int drops any fraction, so 12.9 shows as 12.
        int formatValue = (int) (presenter.isRecommended() ? club.getHots() : club.getMonthHotValue());
        CharSequence hots = context.getString(R.string.str_fm_unit_c_with_space, String.valueOf(formatValue));
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(hots);
        // The grey colour span covers the whole formatted string, from 0 to its length.
        spannableBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_9a9a9a)), 0, hots.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clubHolder.hotsView.setText(spannableBuilder);

        clubHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter handles the navigation, then the club id is sent as a tracking
                // click.
                presenter.onClubClicked(club);
                ModuleTracker.forTeam()
                        .clickEvent()
                        .itemId(String.valueOf(club.getId()))
                        .send();
            }
        });

        // Medals are copied into a new ArrayList before display; a null list leaves the medal view
        // as it was.
        List medals = club.getMedals();
        if (medals != null) {
            MedalUtils.showUserMedals(clubHolder.medals, new ArrayList(medals));
        }
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected boolean hasFooter(int position) {
        return false;
    }

    @Override
    public int getPinnedHeaderViewType(int position) {
        // Position 0 is always the search header type; every other position uses the superclass's
        // type.
        return position == 0 ? TYPE_SEARCH : super.getPinnedHeaderViewType(position);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int section, int pos) {
        bindClubHolder((ClubListVH) holder, section, pos);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createClubViewHolder(parent, viewType);
    }

    @Override
    protected boolean isSectionViewType(int viewType) {
        // Adds TYPE_SEARCH to the superclass's section types, so the search view is created and
        // bound as a header rather than as a club row.
        return super.isSectionViewType(viewType) || viewType == TYPE_SEARCH;
    }

    @Override
    protected CharSequence getSectionName(int section) {
        // Returns null when there is no presenter; otherwise it uses the presenter's title for
        // that group index.
        return presenter != null ? presenter.getGroupTitle(section)  : null;
    }

}
