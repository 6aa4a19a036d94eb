/*
 * Binds one club member row: avatar, name, city, active time, medals, hots and in-club rank, with
 * a list type code deciding which parts show and how they are coloured. bindMember and bindRanking
 * both go through bindMemberStyled; bindRanking then overrides part of the result to show a grey
 * ranking line. The hots number is built as a spannable by buildColoredText, which bolds, enlarges
 * and colours only the value. Every visibility that a type may hide is set to VISIBLE again at the
 * start of each bind, so recycled rows don't keep an earlier row's hidden state.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.UserAvatarView;

import java.util.Date;

public class ClubMember extends RecyclerView.ViewHolder {
    @InjectView(R.id.ct_titles) public View titles;
    @InjectView(R.id.tv_title_left) public TextView titleLeft;
    @InjectView(R.id.tv_title_right) public TextView titleRight;
    @InjectView(R.id.tv_rank) public TextView rankInClub;
    @InjectView(R.id.iv_avatar) public UserAvatarView userAvatar;
    @InjectView(R.id.tv_user_name) public TextView userName;
    /**
     * Package-private unlike the other fields; it is only handed to MedalUtils during binding.
     */
    @InjectView(R.id.medal_container_layout) LinearLayout medalContainerLayout;
    @InjectView(R.id.addMedalShowOne) public ImageView userMedal1;
    @InjectView(R.id.addMedalShowTwo) public ImageView userMedal2;
    @InjectView(R.id.addMedalShowThree) public ImageView userMedal3;
    @InjectView(R.id.tv_user_loc) public TextView userLoc;
    @InjectView(R.id.tv_user_ranking) public TextView userRanking;
    @InjectView(R.id.tv_user_active_time) public TextView userActiveTime;
    @InjectView(R.id.tv_member_hots_or_miles) public TextView hotsOrMiles;
    @InjectView(R.id.tv_remove) public TextView removeView;

    public ClubMember(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    /**
     * Passes memberQuality as true, so hots from this path are red for every type.
     */
    public void bindMember(MemberV4 member, int position, int type) {
        bindMemberStyled(member,position,type,true);
    }

    /**
     * type selects which of the active time, rank and hots views are shown; memberQuality false
     * turns the hots grey for the list types of the first switch.
     */
    public void bindMemberStyled(MemberV4 member, int position, int type,boolean memberQuality) {
        Context context = userAvatar.getContext();

        userAvatar.setAvatarMode(2);
        userAvatar.setAvatarForUrl(member.getPicUrl());
        userAvatar.setUserLevelText(member.getUlevel());
        // Whether the member has a pro title is passed on to the medal binding below, together
        // with the avatar frame state.
        boolean haveProTitle = false;

        // A null and an empty pro name are treated alike: no title, no frame.
        if (member.getProName() != null && !member.getProName().isEmpty()){
            userAvatar.setProTitle(member.getProName());
            userAvatar.setFrameVisible(true);
            haveProTitle = true;
        }else {
            userAvatar.setProTitle(null);
            userAvatar.setFrameVisible(false);
        }


        userName.setText(member.getUserName());
        userLoc.setText(member.getCity());
        Long activeTime = member.getActiveTime();
        if(activeTime > 0){
            // the active time is only shown for some list types; others leave the view as it is
            if (type == 2 || type == 4 || type == 15 || type == 18 || type == 19) {
                userActiveTime.setVisibility(View.VISIBLE);
                userActiveTime.setText(context.getString(R.string.club_member_list_active_time, TimeFormatter.formatDate(new Date(activeTime))));
            }
        }else {
            // Only a non-positive time hides the view; a positive time for an unlisted type leaves
            // the visibility from the row's previous bind.
            userActiveTime.setVisibility(View.GONE);
        }

        MedalUtils.bindPlateAndMedalsStyled(member.getMedals(),medalContainerLayout,member.getPlateNum(),haveProTitle,context,member.getUserAvatarMedals());

         int ranking = member.getRank();
        int hots = member.getHots();
        // Both views are made visible before the switch below, which may hide them again for this
        // type.
        rankInClub.setVisibility(View.VISIBLE);
        hotsOrMiles.setVisibility(View.VISIBLE);
        rankInClub.setText(String.valueOf(ranking));
        // Red is the default; for example type 3 with memberQuality false becomes grey, while type
        // 7 stays red whatever memberQuality is.
        int hotsColorId = R.color.club_member_hots_red;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 15:
            case 18:
            case 19:
                if(!memberQuality){
                    hotsColorId = R.color.club_member_hots_gery;
                }
                break;
            default:
                break;
        }
        // Format 0 means the plain number is the whole text, so the spans cover all of it, e.g.
        // "128" from 0 to 3.
        CharSequence hotsOrMilesText = buildColoredText(userAvatar.getContext(), hotsColorId, 0, String.valueOf(hots));
        hotsOrMiles.setText(hotsOrMilesText);

        // The rank column is hidden for type 0 and the listed types; type 16 hides the hots as
        // well, and all other types keep both visible.
        switch (type) {
            case 0:
                rankInClub.setVisibility(View.GONE);
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 15:
            case 18:
            case 19:
                rankInClub.setVisibility(View.GONE);
                break;
            case 16:
                hotsOrMiles.setVisibility(View.GONE);
                rankInClub.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * position indexes the member's avatar medal list, so it must lie within that list's size.
     */
    public void showMedal(MemberV4 member,int position){
        UserAvatarMedal medal = member.getUserAvatarMedals().get(position);
        MedalUtils.openMedalDetail(itemView.getContext(),medal.getMedalId(),medal.getMedalLevel());
    }



    /**
     * 绑定排行列表中带排行的成员信息
     */
    public void bindRanking(MemberV4 member,int type) {
        // Binds as a normal member first, then overrides: the ranking line is shown and the active
        // time and rank column are hidden, whatever type chose.
        bindMember(member,0,type);

        int ranking = member.getRank();
        CharSequence rankingText = buildGreyText(userAvatar.getContext(), R.string.club_member_list_user_ranking, String.valueOf(ranking));
        userRanking.setVisibility(View.VISIBLE);
        userRanking.setText(rankingText);

        userActiveTime.setVisibility(View.GONE);
        rankInClub.setVisibility(View.GONE);
        // Stores the member on the row so a click handler can read it back from the view.
        itemView.setTag(member);
    }


    /**
     * With a format, the span covers the first place where userClass occurs in the formatted text,
     * so the format's output must contain that value. E.g. a text "No. 5" with userClass "5" gives
     * start 4 and end 5. The size span uses 20 in dip units, since its second argument is true.
     */
    private CharSequence buildColoredText(Context context, @ColorRes int colorResId, @StringRes int format, String userClass) {
        int start = 0, end = 0;
        String text = userClass;
        if(format == 0){
            end = userClass.length();
        }else {
            text = context.getString(format, userClass);
            start = text.indexOf(userClass);
            end = start + userClass.length();
        }

        int color = ContextCompat.getColor(context, colorResId);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Exclusive bounds keep text added next to the value from taking on its colour, size or
        // bold style.
        spannableStringBuilder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * Same styling as buildColoredText with the dark grey colour fixed; it is used for the ranking
     * line, where format is a real string resource.
     */
    private CharSequence buildGreyText(Context context, @StringRes int format, String userClass){
        return buildColoredText(context, R.color.club_gery_dark, format, userClass);
    }
}
