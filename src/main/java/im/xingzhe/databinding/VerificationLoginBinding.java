/*
 * Binds the activity_verification_login layout, exposing two account input views and four text
 * buttons, and routes each button click to a SyncStateCallback. The only variable, handler (id
 * 56), is stored by setHandler with flag 0x1. The four click listeners are built once in the
 * constructor and attached on the full-refresh pass; each calls _internalCallbackOnClick with its
 * own id. That method reads the handler at click time and calls onBusy, onIdle, onFail or onDone,
 * doing nothing while the handler is null.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.viewmodel.callback.SyncStateCallback;
import im.xingzhe.view.AccountInputView;

public class VerificationLoginBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the two input views are found by id, in slots 5 and 6. Slots 0 to 4 are the root
        // and the four buttons, found by their tags, which the constructor clears.
        sViewsWithIds.put(R.id.phoneView, 5);
        sViewsWithIds.put(R.id.authcodeView, 6);
    }
    // views
    @NonNull
    public final TextView submitButton;
    @NonNull
    public final TextView getCodeButton;
    @NonNull
    public final TextView loginButton;
    @NonNull
    public final AccountInputView codeInput;
    @NonNull
    public final AccountInputView phoneInput;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView altCodeButton;
    // variables
    @Nullable
    private SyncStateCallback handler;
    /**
     * 0x1 marks a changed handler and 0x2 a full refresh. The value is -1 only until the
     * constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener sendCodeClickListener;
    @Nullable
    private final android.view.View.OnClickListener submitClickListener;
    @Nullable
    private final android.view.View.OnClickListener forgetClickListener;
    @Nullable
    private final android.view.View.OnClickListener backClickListener;

    public VerificationLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 7 slots: 0 for the root, 1 to 4 for the buttons, and 5 and 6 for the inputs.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.phoneInput = (AccountInputView) bindings[5];
        this.submitButton = (TextView) bindings[4];
        this.submitButton.setTag(null);
        this.getCodeButton = (TextView) bindings[1];
        this.getCodeButton.setTag(null);
        this.loginButton = (TextView) bindings[2];
        this.loginButton.setTag(null);
        this.codeInput = (AccountInputView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.altCodeButton = (TextView) bindings[3];
        this.altCodeButton.setTag(null);
        setRootTag(root);
        // The id given here decides which callback a click reaches: 3 reaches onFail, 4 onDone, 2
        // onIdle and 1 onBusy. The field a listener is stored in plays no part.
        this.sendCodeClickListener = new OnClickListener(this, 3);
        this.submitClickListener = new OnClickListener(this, 4);
        this.forgetClickListener = new OnClickListener(this, 2);
        this.backClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit executeBindings tests, so only a full refresh attaches the
                // listeners.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 56 is the handler id. Any other id returns false and changes nothing, and a value of the
        // wrong type throws at the cast.
        if (56 == variableId) {
            setHandler((SyncStateCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable SyncStateCallback Handler) {
        // Flag 0x1 leads to a rebind pass that writes nothing, since no branch tests it. The new
        // handler still takes effect because clicks read the field directly.
        this.handler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that id 56 changed.
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Nullable
    public SyncStateCallback getHandler() {
        return handler;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock keeps a concurrent setHandler's bit for the
        // next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SyncStateCallback handler = this.handler;
        // The listener objects are final and never replaced, so attaching them once per full
        // refresh is enough. A later setHandler needs no reattachment.
        if ((dirtyFlags & 0x2L) != 0) {

            // Trace by id: submitButton gets id 4 and calls onDone; getCodeButton gets id 1 and
            // calls onBusy; loginButton gets id 2 and calls onIdle; altCodeButton gets id 3 and
            // calls onFail.
            this.submitButton.setOnClickListener(this.submitClickListener);
            this.getCodeButton.setOnClickListener(this.backClickListener);
            this.loginButton.setOnClickListener(this.forgetClickListener);
            this.altCodeButton.setOnClickListener(this.sendCodeClickListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // handler
        SyncStateCallback handler = this.handler;

        // Each case checks the local copy for null. A click while no handler is set, or with an id
        // outside 1 to 4, does nothing.
        switch(sourceId) {
            case 1: {
                // handler != null
                boolean handlerJavaLangObjectNull_1 = false;
                // handler != null
                handlerJavaLangObjectNull_1 = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull_1) {
                    handler.onBusy();
                }
                break;
            }
            case 2: {
                // handler != null
                boolean handlerJavaLangObjectNull_2 = false;
                // handler != null
                handlerJavaLangObjectNull_2 = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull_2) {
                    handler.onIdle();
                }
                break;
            }
            case 3: {
                // handler != null
                boolean handlerJavaLangObjectNull_3 = false;
                // handler != null
                handlerJavaLangObjectNull_3 = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull_3) {
                    handler.onFail();
                }
                break;
            }
            case 4: {
                // handler != null
                boolean handlerJavaLangObjectNull_4 = false;
                // handler != null
                handlerJavaLangObjectNull_4 = (handler) != (null);
                // handler != null
                if (handlerJavaLangObjectNull_4) {
                    handler.onDone();
                }
                break;
            }
        }
    }
    @NonNull
    public static VerificationLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VerificationLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_verification_login and builds this class for it.
        return (VerificationLoginBinding) DataBindingUtil.inflate(inflater, R.layout.activity_verification_login, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static VerificationLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VerificationLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates through bind.
        return bind(inflater.inflate(R.layout.activity_verification_login, null, false), bindingComponent);
    }
    @NonNull
    public static VerificationLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static VerificationLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_verification_login_0 is accepted. Any other view, or
        // an already bound root whose tag is now null, throws.
        if (!"layout/activity_verification_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new VerificationLoginBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
