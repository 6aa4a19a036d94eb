package im.xingzhe;

import android.view.View;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part (registered in robolectric.properties): the framework's zoom buttons come without
 * their controls view here (the host's resources lack the internal container layout), so the
 * controller gets a plain ZoomControls, as a device's container holds one. osmdroid's built-in
 * zoom controls then work as written.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsHost {

    @RealObject
    private ZoomButtonsController real;

    @Implementation
    protected void __constructor__(View ownerView) {
        Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
        if (ReflectionHelpers.getField(real, "mControls") == null) {
            ReflectionHelpers.setField(real, "mControls", new ZoomControls(ownerView.getContext()));
        }
    }
}
