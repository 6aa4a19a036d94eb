/*
 * Callback that receives one club member at a time.
 */
package im.xingzhe.util.club;

import im.xingzhe.model.json.club.MemberV4;

public interface MemberConsumer {

    void accept(MemberV4 member);

}
