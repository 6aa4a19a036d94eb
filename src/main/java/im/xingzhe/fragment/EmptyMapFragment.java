/*
 * Shows a fixed placeholder image and can return a bitmap captured from it through BitmapUtils.
 * The root view is inflated and injected only once per fragment instance. Later onCreateView calls
 * hand back that same view, so ivEmpty keeps pointing at it.
 */
package im.xingzhe.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.util.BitmapUtils;

/**
 * 空的地图Fragment
 */
public class EmptyMapFragment extends Fragment {

    private View rootView;

    @InjectView(R.id.ivEmpty)
    ImageView ivEmpty;

    public static EmptyMapFragment newInstance() {
        return new EmptyMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is detached from its previous parent, because a view can belong to only
        // one parent at a time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_empty_map, container, false);
            ButterKnife.inject(this, rootView);
            initViews();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (null != viewGroup) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public Bitmap captureBitmap() {
        return BitmapUtils.captureView((View) ivEmpty);
    }

    private void initViews() {}

}
