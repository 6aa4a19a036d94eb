/*
 * Binds ClubMemberManagementActivity's search view and search button container by id after running
 * MemberListActivity's injector for the inherited fields. findRequiredView fails with the field
 * name when a view is missing.
 */
package im.xingzhe.activity;

import im.xingzhe.R;

public class ClubMemberManagementActivity$$ViewInjector {
    public static void inject(final butterknife.ButterKnife.Finder finder, final im.xingzhe.activity.ClubMemberManagementActivity target, Object source) {
        im.xingzhe.activity.MemberListActivity$$ViewInjector.inject(finder, target, source);
        target.searchView = (im.xingzhe.view.NewSearchView) finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
        target.searchViewBtn = (android.view.ViewGroup) finder.findRequiredView(source, R.id.ct_search_btn, "field 'searchViewBtn'");
    }

    public static void reset(im.xingzhe.activity.ClubMemberManagementActivity target) {
        // Clears the parent's bindings first, then nulls both search fields.
        im.xingzhe.activity.MemberListActivity$$ViewInjector.reset(target);
        target.searchView = null;
        target.searchViewBtn = null;
    }
}
