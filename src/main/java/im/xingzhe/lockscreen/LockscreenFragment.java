/*
 * Builds one pager page whose index decides whether its container is shown: page 0 shows it and
 * higher indices hide it. newInstance stores the index both in a field and in the arguments
 * bundle.
 */
package im.xingzhe.lockscreen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * 锁屏Fragment,用于锁屏页面的滚动切换和页面显示
 */
public class LockscreenFragment extends Fragment {
    private int position;
    RelativeLayout containerLayout;
    public static LockscreenFragment newInstance(int position) {
        LockscreenFragment lockscreenFragment = new LockscreenFragment();
        lockscreenFragment.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        lockscreenFragment.setArguments(args);
        return lockscreenFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Re-reads the index from the arguments, which survive recreation of the fragment by
            // the system; the field value is the fallback when the key is missing.
            position = getArguments().getInt("position", position);
        }
        View layout = inflater.inflate(R.layout.lockscreen_view, container, false);
        RelativeLayout containerLayout = (RelativeLayout) layout.findViewById(R.id.container);
        if (position > 0) {
            // GONE, unlike INVISIBLE, also removes the container's space from the layout.
            containerLayout.setVisibility(View.GONE) ;
        }
        return layout;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
