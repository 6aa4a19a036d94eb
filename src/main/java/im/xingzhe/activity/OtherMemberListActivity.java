package im.xingzhe.activity;

/**
 * The club's member list in the order its caller gives (16: members by team, primary and
 * non-primary).
 */
public class OtherMemberListActivity extends MemberListActivity {
}
