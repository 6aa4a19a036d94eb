/*
 * Declares callbacks for switching edit mode and for a change in the count of selected items.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ItemSelectListener {

    void onSwitchChanged(boolean isEditMode);

    void onItemSelected(long count);

}
