/*
 * Reports which slope was chosen, its position, and whether a user click caused it.
 */
package im.xingzhe.activity.slope;

import im.xingzhe.model.json.WorkoutSlopeBean;

public interface SlopeSelectListener {

    void onSlopeSelected(int position, WorkoutSlopeBean.SlopesBean slope, boolean userClick);

}
