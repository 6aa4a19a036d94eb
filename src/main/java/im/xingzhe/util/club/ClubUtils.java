/*
 * Static helpers for the club screens, in three groups. The member helpers filter, remove or find
 * members in lists, each either changing the list in place or returning a new one. The Easemob
 * chat checks on groups, conversations and messages all return false while the chat client is not
 * logged in. The chart helpers turn date label strings into x values and round y axis maxima,
 * sharing two GMT date formatters with DayAxisValueFormatter so that x values made here format
 * back to the same labels.
 */
package im.xingzhe.util.club;

import android.support.v4.app.Fragment;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import im.xingzhe.App;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.fragment.BaseViewFragment;
import im.xingzhe.mvp.view.fragment.ClubMemberListFragment;
import im.xingzhe.mvp.view.fragment.MultiPanelMemberListFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * club相关的工具方法
 */
public final class ClubUtils {

    /**
     * Unit names for toChartValues. Any unit other than DAY_UNIT is treated as months.
     */
    public static final String DAY_UNIT = "day";
    public static final String MONTH_UNIT = "month";

    public static final int AXIS_SEGMENTS = 4;
    public static final SimpleDateFormat DAY_FORMAT;
    public static final SimpleDateFormat MONTH_FORMAT;


    // build in gmt date format
    static {
        // Both formatters use GMT so that parsing here and the GMT day counts formatted by
        // DayAxisValueFormatter land on the same calendar day in any device time zone.
        TimeZone tz = TimeZone.getTimeZone("GMT");

        DAY_FORMAT = new SimpleDateFormat("M.d", Locale.getDefault());
        DAY_FORMAT.setTimeZone(tz);

        MONTH_FORMAT = new SimpleDateFormat("M月", Locale.getDefault());
        MONTH_FORMAT.setTimeZone(tz);
    }

    /**
     * 根据级别过滤
     */
    public static List<MemberV4> filterByLevel(List<MemberV4> members, int level) {
        // Always returns a new list, empty for null input, and leaves the input untouched.
        List<MemberV4> list = new ArrayList<>();
        if(null == members)
            return list;

        for (MemberV4 member : members) {
            if(member.getLevel() == level) {
                list.add(member);
            }
        }

        return list;
    }

    /**
     * 根据级别删除
     */
    public static void removeByLevel(List<MemberV4> members, int level) {
        // Removes in place through the iterator, which avoids ConcurrentModificationException.
        // Unlike filterByLevel, the list must not be null.
        Iterator<MemberV4> it = members.iterator();
        while (it.hasNext()) {
            MemberV4 member = it.next();
            if (member.getLevel() == level) {
                it.remove();
            }
        }
    }

    /**
     * Remove elements that do not match the given predicate in this list.
     */
    public static void removeNotMatching(List<MemberV4> members, MemberPredicate predicate) {
        // A null or empty list or a null predicate leaves the list unchanged.
        if(members == null || members.isEmpty() || predicate == null) return;
        for (Iterator<MemberV4> iter = members.listIterator(); iter.hasNext(); ) {
            MemberV4 member = iter.next();
            if(!predicate.matches(member))
                iter.remove();
        }
    }

    /**
     * 从链表中删除指定的成员
     *
     * @param members club成员
     * @param userId  需要删除成员的id
     */
    public static MemberV4 removeMemberById(List<MemberV4> members, long userId) {
        // Matches on getId, not getUserId as findMemberByUserId does. Only the first match is
        // removed and returned; the result is null when none is found.
        Iterator<MemberV4> it = members.iterator();
        while (it.hasNext()) {
            MemberV4 member = it.next();
            if (member.getId() == userId) {
                it.remove();
                return member;
            }
        }
        return null;
    }

    /**
     * 判断给定的成员是否能被管理
     *
     * @param memberV4       成员
     * @param currentMemLevel 当前用户级别
     */
    public static boolean canManageMember(MemberV4 memberV4, int currentMemLevel) {
        // True only when the member is not the signed-in user and the caller's level number is
        // strictly lower than the member's, so equal levels cannot manage each other.
        return memberV4.getUserId() != App.getInstance().getUserId()
                && currentMemLevel < memberV4.getLevel();
    }

    /**
     * 根据userId找到membber信息
     */
    public static MemberV4 findMemberByUserId(List<MemberV4> membersV4, long userId) {
        for (MemberV4 item : membersV4) {
            if (item.getUserId() == userId)
                return item;
        }
        return null;
    }

    /**
     * 是不是俱乐部的群聊会话
     */
    public static boolean isClubConversation(EMConversation conversation) {
        if (null == conversation || !EMChat.getInstance().isLoggedIn())
            return false;

        final EMGroup group = conversation.isGroup()
                ? EMGroupManager.getInstance().getGroup(conversation.getUserName())
                : null;

        return isClubGroup(group);
    }

    /**
     * 是否是俱乐部对应的群
     */
    public static boolean isClubGroup(EMGroup group) {
        if (null == group || !EMChat.getInstance().isLoggedIn())
            return false;

        String groupName = group != null
                ? group.getGroupName()
                : "";

        // Any group whose name begins with "t" counts as a club group.
        return groupName.startsWith("t");
    }

    /**
     * 是不是自己当前的群
     */
    public static boolean isOwnGroup(EMGroup group) {
        if(!isClubGroup(group)) return false;

        String nickName = group.getNick();
        // The nick must end with the decimal main team id; for example, team 123 matches a nick
        // ending in "123".
        return nickName.endsWith(String.valueOf(ClubPresenter.getInstance().getMainTeamId()));
    }

    /**
     * id是否是当前用户
     *
     * @param userId 用户对应的id
     */
    public static boolean isCurrentUser(long userId) {
        return App.getInstance().getUserId() == userId;
    }

    /**
     * 是不是俱乐部的消息
     */
    public static boolean isClubGroupMessage(EMMessage message) {
        if (null == message || !EMChat.getInstance().isLoggedIn())
            return false;

        if(message.getChatType() != EMMessage.ChatType.GroupChat)
            return false;

        // Only group-chat messages pass. The verdict then comes from isClubConversation for the
        // conversation keyed by the message's recipient.
        EMConversation conversation = EMChatManager.getInstance().getConversation(message.getTo());
        return isClubConversation(conversation);
    }

    /**
     * 根据当前成员级别创建俱乐部成员列表
     *
     * @param memLevel 成员级别
     */
    public static Fragment createMemberFragment(int memLevel) {
        BaseViewFragment fragment;
        // Levels not listed here yield null, so callers must handle a missing fragment.
        switch (memLevel) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 18:
            case 19:
                fragment = new MultiPanelMemberListFragment();
                break;
            case 7:
            case 9:
            case 11:
                fragment = new ClubMemberListFragment();
                break;
            case 15:
            case 16:
                fragment = new MultiPanelMemberListFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    /**
     * Finds where the labels cross into a new year. Scanning from the end, it returns the first
     * index whose left neighbour parses to a later date. Labels carry no year and all parse into
     * the same default year, so December sorts after January. Example: ["12.30", "12.31", "1.1",
     * "1.2"] returns 2. Returns 0 when there is no wrap or there are fewer than two labels.
     */
    public static int findYearWrapIndex(List<String> xAxisValues) throws ParseException {
        if(xAxisValues != null && xAxisValues.size() > 1) {
            for(int i = xAxisValues.size() - 1; i >= 0; i--) {
                String dateStr = xAxisValues.get(i);
                Date date = DAY_FORMAT.parse(dateStr);
                Date nextDate = i > 0 ? DAY_FORMAT.parse(xAxisValues.get(i - 1)) : date;
                if(nextDate.getTime() > date.getTime()) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Converts date labels to x values. With DAY_UNIT each becomes whole days since the epoch in
     * GMT; with any other unit, each becomes the month number 1 to 12. Labels before the wrap
     * index get last year and the rest get this year, so in the findYearWrapIndex example "12.31"
     * lands one day before "1.1". Months use a wrap index of 0, so all take the current year. A
     * label that fails to parse throws ParseException.
     */
    public static float[] toChartValues(List<String> values, String unit) throws ParseException {
        if(values == null || values.isEmpty()) return new float[0];

        final float[] chartValues = new float[values.size()];
        SimpleDateFormat dateFormat = DAY_UNIT.equals(unit) ? DAY_FORMAT : MONTH_FORMAT;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int currentYear = calendar.get(Calendar.YEAR);
        int preYear = currentYear - 1;

        int yearWrapPoint = DAY_UNIT.equals(unit) ? findYearWrapIndex(values) : 0;
        for (int i = 0; i < values.size(); i++) {
            String entry = values.get(i);
            Date date = dateFormat.parse(entry);
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, i >= yearWrapPoint ? currentYear : preYear);
            chartValues[i] = DAY_UNIT.equals(unit)
                    ? (float) TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis())
                    : calendar.get(Calendar.MONTH) + 1;
        }
        return chartValues;
    }

    public static float[] toFloatArray(List<Float> values) throws ParseException {
        if(values == null || values.isEmpty()) return new float[0];
        final float[] chartValues = new float[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Each element is unboxed, so a null element throws NullPointerException.
            chartValues[i] = values.get(i);
        }
        return chartValues;
    }

    /**
     * round the max value to the size of one axis division
     *
     * @return size of one division
     */
    public static float roundAxisValue(float max, int divisions) {
        // Returns the size of one step so that the given number of equal steps reaches at least
        // max. Maxima below 10 per division use whole-number steps: max 13 with 4 divisions gives
        // ceil(3.25) = 4. Larger maxima round the step up to a multiple of a power of ten one
        // digit below max's magnitude, at least 10: max 347 gives unit 10, and 347 / 10 / 4 =
        // 8.675 rounds up to 9, a step of 90.
        if(max < 10 * divisions) {
            return (float) (Math.ceil(max / divisions) * divisions) / divisions;
        }
        float log = (float) Math.pow(10, Math.max(1, (int) Math.floor(Math.log10(max)) - 1));
        return (int) Math.ceil((max / log) / divisions) * log;
    }

    /**
     * round the max value and align to scale
     */
    public static float roundAxisValueAligned(float max, int divisions) {
        // Rounding the resulting total again keeps the top a whole multiple of the step. For
        // example, 347 gives step 90 and top 360, and 13 gives step 4 and top 16.
        float newMax = roundAxisValue(max, divisions);
        return roundAxisValue(newMax * divisions, divisions) * divisions;
    }

}
