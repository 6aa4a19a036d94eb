/*
 * Shows the camera screen by placing a CameraFragment in cameraFrameLayout and handing the
 * activity and fragment to a presenter.
 */
package im.xingzhe.record;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.mvp.presetner.CameraPresenter;
import im.xingzhe.record.fragment.CameraFragment;

public class CameraActivity extends BaseActivity {

    @InjectView(R.id.cameraFrameLayout)
    FrameLayout cameraFrameLayout;

    CameraFragment cameraFragment;
    im.xingzhe.mvp.presetner.compare.CameraPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_camera);
        ButterKnife.inject(this);
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.cameraFrameLayout);
        // A fragment the manager already holds for the container, as after recreation, is reused.
        // A new one is added only when none is found, so recreation does not add a second copy.
        if(null == cameraFragment) {
            cameraFragment = CameraFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.cameraFrameLayout, cameraFragment).commit();
        }

        presenter = new CameraPresenter(this, cameraFragment);

    }
}
