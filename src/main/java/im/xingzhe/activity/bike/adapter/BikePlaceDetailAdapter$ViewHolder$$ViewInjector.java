/*
 * Binds the thirteen required views of one comment row to the ViewHolder's fields by resource id,
 * and nulls all thirteen again in reset. The adapter's ViewHolder constructor triggers inject
 * through ButterKnife, once per newly inflated row. Each lookup casts the found view to the
 * field's declared type, so a layout whose view has a different class fails with a
 * ClassCastException. A missing id makes findRequiredView fail before any later field is bound.
 * listphoto3 and thirdImageView are bound separately: the adapter loads the third photo into the
 * former and sizes and shows or hides the latter.
 */
package im.xingzhe.activity.bike.adapter;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BikePlaceDetailAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bike.adapter.BikePlaceDetailAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
        target.photoView = (im.xingzhe.view.UserAvatarView) view;
        view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
        target.nameView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
        target.medalContainer = (android.view.ViewGroup) view;
        view = finder.findRequiredView(source, R.id.userProfileView, "field 'userProfileView'");
        target.userProfileView = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.createTimeView, "field 'createTimeView'");
        target.createTimeView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.bike_place_comment_reply, "field 'replyView'");
        target.replyView = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
        target.contentView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.listphoto1, "field 'listphoto1'");
        target.listphoto1 = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.listphoto2, "field 'listphoto2'");
        target.listphoto2 = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.listphoto3, "field 'listphoto3'");
        target.listphoto3 = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.photoCount, "field 'photoCount'");
        target.photoCount = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.thirdImageView, "field 'thirdImageView'");
        target.thirdImageView = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ll_add_picture, "field 'llAddPicture'");
        target.llAddPicture = (android.widget.LinearLayout) view;
    }

    public static void reset(im.xingzhe.activity.bike.adapter.BikePlaceDetailAdapter.ViewHolder target) {
        target.photoView = null;
        target.nameView = null;
        target.medalContainer = null;
        target.userProfileView = null;
        target.createTimeView = null;
        target.replyView = null;
        target.contentView = null;
        target.listphoto1 = null;
        target.listphoto2 = null;
        target.listphoto3 = null;
        target.photoCount = null;
        target.thirdImageView = null;
        target.llAddPicture = null;
    }
}
