// Stand-in for android.viewbinding.ViewBinding (androidx viewbinding library, not served in this
// package): the interface that data binding 9.5.0's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
