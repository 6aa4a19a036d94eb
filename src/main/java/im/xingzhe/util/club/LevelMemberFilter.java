/*
 * Tests a member against a fixed set of level numbers given at construction, and matches when the
 * member's level equals any of them.
 */
package im.xingzhe.util.club;

import im.xingzhe.model.json.club.MemberV4;

/**
 * Keeps the members of the given levels (2 member, 1 manager).
 */
public class LevelMemberFilter implements MemberPredicate {

    private final int[] levels;

    public LevelMemberFilter(int... levels) {
        this.levels = levels;
    }

    @Override
    public boolean matches(MemberV4 member) {
        // This is a linear scan, so with no levels passed the filter matches no member, and
        // repeated levels change nothing.
        for (int level : levels) {
            if (member.getLevel() == level) {
                return true;
            }
        }
        return false;
    }
}
