/*
 * Test on a member. ClubUtils.removeNotMatching keeps only members for which it returns true.
 */
package im.xingzhe.util.club;

import im.xingzhe.model.json.club.MemberV4;

public interface MemberPredicate {

    boolean matches(MemberV4 member);

}
