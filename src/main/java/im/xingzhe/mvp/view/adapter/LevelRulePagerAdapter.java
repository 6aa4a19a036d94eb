/*
 * Pager adapter that shows one RuleDetailFragment per level taken from a LevelRule, with page p
 * standing for level p + 1. updateData stores the current level and rule, then triggers a refresh.
 * During that refresh getItemPosition pushes the new rule lists into fragments that already exist,
 * because FragmentPagerAdapter reuses them instead of calling getItem again.
 */
package im.xingzhe.mvp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.xingzhe.model.json.level.LevelRule;
import im.xingzhe.mvp.view.fragment.RuleDetailFragment;
import im.xingzhe.util.BikeLogger;

public class LevelRulePagerAdapter extends FragmentPagerAdapter {

    private int curLevel;
    private LevelRule levelRule;

    public LevelRulePagerAdapter(FragmentManager manager){
        super(manager);
    }

    public void updateData(int curLevel, LevelRule levelRule){
        BikeLogger.logVerbose("dev", "LevelRulePagerAdapter, updateData, curLevel = " + curLevel + ", levelRule = " + levelRule);
        this.curLevel = curLevel;
        this.levelRule = levelRule;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // This case is not reached through the pager while no rule is set, since getCount is then
        // 0.
        if (levelRule == null) return null;

        BikeLogger.logVerbose("dev","LevelRulePagerAdapter, getItem, position = " + position);
        return RuleDetailFragment.newInstance(
                position,
                curLevel,
                levelRule.getLevelHots(position+1),
                levelRule.getRuleDetailList(position + 1));
    }

    @Override
    public int getItemPosition(Object object) {
        BikeLogger.logVerbose("dev","LevelRulePagerAdapter, getItemPosition, object = " + object);
        if (object instanceof RuleDetailFragment && levelRule != null){
            RuleDetailFragment fragment = (RuleDetailFragment) object;
            // Maps the fragment's page back to its level the same way getItem does, for example
            // page 0 becomes level 1.
            int index = fragment.getPosition() + 1;
            fragment.setRules(levelRule.getRuleDetailList(index));
        }
        // The default result keeps every page in place, so existing fragments are updated here
        // rather than recreated.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // One page fewer than getLevelCount(). For example, 5 levels give pages 0 to 3 for levels
        // 1 to 4. No rule means no pages.
        return levelRule == null ? 0 : levelRule.getLevelCount() - 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (levelRule == null) return "Lv.x";

        return levelRule.getLevelTag(position + 1);
    }

}
