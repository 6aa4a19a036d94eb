/*
 * Narrows the conversation list to club conversations, adds conversations for club groups fetched
 * asynchronously from ClubPresenter, and keeps the user's own group at the top. initView creates
 * the clubGroups map before the sync starts. Each sync result replaces the map and calls refresh,
 * which reloads through loadConversationList. Deleting a conversation also drops its group from
 * the map, so the next load does not re-add it.
 */
package im.xingzhe.chat.ui;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.club.ClubUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ClubConversationListFragment extends ConversationListFragment {

    private Map<String, EMGroup> clubGroups;

    @Override
    protected void initView() {
        super.initView();

        clubGroups = new HashMap<>();
        syncMissingClubsAndEvents();
    }

    @Override
    protected List<EMConversation> loadConversationList() {
        return loadVisibleConversations();
    }

    /**
     * 加载可见的会话
     */
    private List<EMConversation> loadVisibleConversations() {
        // A null list from the base loader is passed on as null, with no extra groups added.
        List<EMConversation> conversations = loadAllConversations();

        if (conversations == null) {
            return null;
        }

        EMConversation ownConversation = null;

        // Non-club conversations are removed in place through the iterator. If several club
        // conversations are owned, the last one seen becomes ownConversation.
        Iterator<EMConversation> it = conversations.listIterator();
        while (it.hasNext()) {
            EMConversation conversation = it.next();
            EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
            if (!ClubUtils.isClubConversation(conversation)) {
                it.remove();
            } else if (ClubUtils.isOwnGroup(group)) {
                ownConversation = conversation;
            }
        }

        // 添加额外的会话
        if (!clubGroups.isEmpty()) {
            for (String groupId : clubGroups.keySet()) {
                // Fetched groups may have no local conversation yet, so one is fetched or created
                // by group id. The contains check stops a group already in the list from appearing
                // twice.
                EMConversation conversation = EMChatManager.getInstance()
                        .getConversationByType(groupId, EMConversation.EMConversationType.GroupChat);

                if (ClubUtils.isOwnGroup(clubGroups.get(groupId))) {
                    ownConversation = conversation;
                }

                if (!conversations.contains(conversation)) {
                    conversations.add(conversation);
                }
            }
        }

        // The own conversation is moved to index 0. For example, [A, B(non-club), C(own)] with
        // fetched group D becomes [C, A, D].
        if (ownConversation != null) {
            conversations.remove(ownConversation);
            conversations.add(0, ownConversation);
        }

        return conversations;
    }

    @Override
    protected void deleteConversation(EMConversation conversation) {
        // Removing the group here keeps a deleted conversation from being re-added on the next
        // load.
        if (!clubGroups.isEmpty()) {
            clubGroups.remove(conversation.getUserName());
        }

        super.deleteConversation(conversation);
    }

    private void syncMissingClubsAndEvents() {
        // Results are delivered on the main thread because they lead to refresh, which updates the
        // list view. An error leaves clubGroups unchanged, so the list keeps only the locally
        // known club conversations.
        ClubPresenter.getInstance().getClubGroups()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        updateClubGroups((Map<String, EMGroup>) o);
                    }

                    public void updateClubGroups(Map<String, EMGroup> groups) {
                        // The whole map is replaced rather than merged, so groups missing from the
                        // latest result stop being added.
                        clubGroups.clear();
                        clubGroups.putAll(groups);

                        refresh();
                    }
                });
    }
}
