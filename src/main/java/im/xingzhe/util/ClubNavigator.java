/*
 * Static helpers that build explicit Intents for club screens and start them, passing IDs and
 * options as extras under string keys that the target screens read. Most helpers return without
 * doing anything when given a null Context or Activity. Helpers that take an Activity use
 * startActivityForResult, so the caller's onActivityResult gets the outcome under a fixed or
 * caller-given request code. Helpers that take a Context just start the screen. The class holds no
 * state, so calls are independent and can come in any order.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.activity.AnnouncementActivity;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.ClubEditManagerActivity;
import im.xingzhe.activity.ClubEventListActivity;
import im.xingzhe.activity.ClubLikerListActivity;
import im.xingzhe.activity.ClubManagerActivity;
import im.xingzhe.activity.ClubMemberManagementActivity;
import im.xingzhe.activity.ClubNotifyActivity;
import im.xingzhe.activity.ClubProfileActivity;
import im.xingzhe.activity.ClubSearchActivity;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.activity.ClubWorkoutActivity;
import im.xingzhe.activity.MainClubActivity;
import im.xingzhe.activity.MemberListActivity;
import im.xingzhe.activity.MemberSearchActivity;
import im.xingzhe.activity.OtherMemberListActivity;
import im.xingzhe.activity.RecommendedClubsActivity;
import im.xingzhe.activity.SelectionClubActivity;
import im.xingzhe.activity.SelectionEventActivity;
import im.xingzhe.activity.clubHonor.ClubHonorHistoryActivity;
import im.xingzhe.activity.clubHonor.ClubHonorMonthActivity;
import im.xingzhe.activity.clubHonor.ClubHonorWallActivity;
import im.xingzhe.activity.map.TeamLocationActivity;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.view.activity.MyClubActivity;
import im.xingzhe.util.text.TextSpanUtils;

/**
 * 俱乐部相关页面导航
 */

public class ClubNavigator {

    /**
     * The club id travels under the "club_id" key, which most helpers here share, so target
     * screens read the id under one name.
     */
    public static void openClubDetail(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubDetailActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    public static void openClubHonorWall(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubHonorWallActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    public static void openClubHonorMonth(Context context, long clubId) {

        if (context == null) return;
        Intent i = new Intent(context, ClubHonorMonthActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    public static void openClubHonorHistory(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubHonorHistoryActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    /**
     * The level is passed through unchanged under "extra_level", next to the club id, for the
     * event list screen to read.
     */
    public static void openClubEventList(Context context, long clubId, int level) {
        if (context == null) return;
        Intent i = new Intent(context, ClubEventListActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_level", level);
        context.startActivity(i);
    }

    public static void openClubSimple(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubSimpleActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    public static void openAnnouncement(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, AnnouncementActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    /**
     * The search key is added only when it is non-empty, so with null or "" the screen finds no
     * extra at all rather than an empty string.
     */
    public static void openClubSearch(Context context, String searchKey) {
        if (context == null) return;
        Intent i = new Intent(context, ClubSearchActivity.class);
        if (!TextSpanUtils.isEmptyOrNull(searchKey)) {
            i.putExtra("extra_search_key", searchKey);
        }
        context.startActivity(i);
    }

    /**
     * Request code 76 is also used by openMemberSearch, openMainClub and openSelectionClub, so a
     * caller that starts more than one of these must tell their results apart by other means than
     * the code.
     */
    public static void openClubManager(Activity activity, ClubV4 club) {
        if (activity == null) return;
        Intent i = new Intent(activity, ClubManagerActivity.class);
        i.putExtra("club_v4", club);
        activity.startActivityForResult(i, 76);
    }

    /**
     * The club id, level and order-by values go out as three separate extras, and the receiving
     * screen reads each one by its key.
     */
    public static void openMemberList(Context context, long clubId, int orderBy, int level) {
        if (context == null) return;
        Intent i = new Intent(context, MemberListActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_level", level );
        i.putExtra("extra_order_by", orderBy);
        context.startActivity(i);
    }

    /**
     * Passes -1 as the level, so for example openMemberListOrdered(ctx, 5, 2) sends club_id 5,
     * extra_order_by 2 and extra_level -1.
     */
    public static void openMemberListOrdered(Context context, long clubId, int orderBy) {
        openMemberList( context, clubId, orderBy, -1 );
    }

    /**
     * The order-by value is fixed at 16 here instead of being taken from the caller.
     */
    public static void openOtherMemberList(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, OtherMemberListActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_order_by", 16);
        context.startActivity(i);
    }

    public static void openClubMemberManagement(Context context, long clubId, int orderBy, int level) {
        if (context == null) return;
        Intent i = new Intent(context, ClubMemberManagementActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_level", level);
        i.putExtra("extra_order_by", orderBy);
        context.startActivity(i);
    }

    /**
     * Sends the fixed order-by value 13 with the club id and starts the screen without waiting for
     * a result.
     */
    public static void openClubEditManager(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubEditManagerActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_order_by", 13);
        context.startActivity(i);
    }

    /**
     * Starts the same screen as openClubEditManager, but with order-by 0, extra_is_select_manager
     * set to true, and the caller's own request code for the result.
     */
    public static void selectClubManagerForResult(Activity activity, long clubId, int reqcode) {
        Intent i = new Intent(activity, ClubEditManagerActivity.class);
        i.putExtra("club_id", clubId);
        i.putExtra("extra_order_by", 0);
        i.putExtra("extra_is_select_manager", true);
        activity.startActivityForResult(i, reqcode);
    }

    public static void openClubNotify(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubNotifyActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    /**
     * Sends the club under "club_v4" with request code 2. openNewClubProfile opens the same screen
     * with no club and code 3, so the caller can tell an edit result from a creation result.
     */
    public static void openClubProfileForResult(Activity activity, ClubV4 club) {
        if (activity == null) return;
        Intent i = new Intent( activity, ClubProfileActivity.class );
        i.putExtra("club_v4", club);
        activity.startActivityForResult(i, 2);
    }

    /**
     * Sends no extras at all, so the profile screen gets no "club_v4" value.
     */
    public static void openNewClubProfile(Activity activity) {
        if (activity == null) return;
        Intent i = new Intent( activity, ClubProfileActivity.class );
        activity.startActivityForResult(i, 3);
    }

    /**
     * Records a MobclickAgent analytics event with value 1 before starting the screen, so every
     * call is counted even if the screen never opens. The id goes under "team_id", not "club_id".
     */
    public static void openTeamLocation(Context context, long clubId) {
        if (context == null) return;
        MobclickAgent.onEventValue(context, "v20_club_track", null, 1);
        Intent intent = new Intent(context, TeamLocationActivity.class);
        intent.putExtra("team_id", clubId);
        context.startActivity(intent);
    }

    public static void openClubWorkout(Context context, long clubId) {
        if (context == null) return;
        Intent i = new Intent(context, ClubWorkoutActivity.class);
        i.putExtra("club_id", clubId);
        context.startActivity(i);
    }

    /**
     * The caller picks the request code and no extras are sent, so the result comes back under
     * whatever code was passed in.
     */
    public static void openSelectionEvent(Activity activity, int reqcode) {
        if (activity == null) return;
        Intent intent = new Intent( activity, SelectionEventActivity.class);
        activity.startActivityForResult(intent, reqcode);
    }

    /**
     * Sends the two boolean flags, the club id and the filter level as four extras, and waits for
     * a result under request code 76.
     */
    public static void openMemberSearch(Activity activity, long clubId, boolean returnWithMember, boolean isDelete, int filterLevel) {
        if (activity == null) return;
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        intent.putExtra("extra_return_with_member", returnWithMember);
        intent.putExtra("extra_is_delete", isDelete);
        intent.putExtra("club_id", clubId);
        intent.putExtra("extra_filter_level", filterLevel);
        activity.startActivityForResult(intent, 76);
    }

    public static void openMyClub(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(context, MyClubActivity.class));
    }

    /**
     * Unlike openMyClub, this waits for a result, using the shared request code 76.
     */
    public static void openMainClub(Activity activity) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, MainClubActivity.class), 76);
    }

    /**
     * Sends the club id with request code 76, the same code used by openClubManager,
     * openMemberSearch and openMainClub.
     */
    public static void openSelectionClub(Activity activity, long clubId) {
        if (activity == null) return;
        Intent i = new Intent(activity, SelectionClubActivity.class);
        i.putExtra("club_id", clubId);
        activity.startActivityForResult(i, 76);
    }

    /**
     * The count goes under "club_count" as an int, next to the id, for the liker list screen to
     * read.
     */
    public static void openClubLikerList(Context context, long eventId, int count) {
        if (context == null) return;
        Intent i = new Intent(context, ClubLikerListActivity.class);
        i.putExtra("club_id", eventId);
        i.putExtra("club_count", count);
        context.startActivity(i);
    }

    /**
     * The limit is sent as an int extra, so the receiving screen has to read it with an int getter
     * under the same key.
     */
    public static void openRecommendedClubs(Context context, int limit) {
        if (context == null) return;
        Intent i = new Intent(context, RecommendedClubsActivity.class);
        i.putExtra("club_id", limit);
        context.startActivity(i);
    }

}
