/*
 * Binds the account-number login layout to an AccountNumLoginHandler presenter. The constructor
 * maps the layout's views into fields, creates seven click listeners, each tagged with a source
 * id, and requests a first binding. executeBindings attaches those listeners to the tabs and links
 * on that full pass. Every click comes back through _internalCallbackOnClick, which reads the
 * current presenter at click time and calls the matching handler method. So the presenter can be
 * set or replaced after binding, and clicks made while it is null are dropped. Instances come from
 * the static inflate and bind methods.
 */
package im.xingzhe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.viewmodel.callback.AccountNumLoginHandler;
import im.xingzhe.view.ListenerKeyboardLayout;

public class AccountNumLoginBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views that have an id but no binding expression are stored at indices 9 to 17 of the
        // 18-slot bindings array; indices 0 to 8 hold the tagged views read in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logoView, 9);
        sViewsWithIds.put(R.id.logoImage, 10);
        sViewsWithIds.put(R.id.thirtPartyView, 11);
        sViewsWithIds.put(R.id.qqLoginBtn, 12);
        sViewsWithIds.put(R.id.qqLogin, 13);
        sViewsWithIds.put(R.id.wechatLoginBtn, 14);
        sViewsWithIds.put(R.id.wechatLogin, 15);
        sViewsWithIds.put(R.id.weiboLoginBtn, 16);
        sViewsWithIds.put(R.id.weiboLogin, 17);
    }

    /**
     * Bit 0x1 marks a presenter change and bit 0x2 a full rebind; the -1 start value is replaced
     * when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;
    @NonNull
    public final TextView passwordLoginTab;
    @NonNull
    public final TextView smsLoginTab;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final LinearLayout logoView;
    @NonNull
    public final LinearLayout formContainer;
    @NonNull
    private final TextView forgotPasswordView;
    @NonNull
    private final TextView registerView;
    @NonNull
    private final LinearLayout privacyView;
    @NonNull
    private final LinearLayout agreementView;
    @NonNull
    private final LinearLayout helpView;
    @NonNull
    public final TextView qqLogin;
    @NonNull
    public final ImageView qqLoginBtn;
    @NonNull
    public final ListenerKeyboardLayout keyboardLayout;
    @NonNull
    public final LinearLayout thirdPartyView;
    @NonNull
    public final TextView wechatLogin;
    @NonNull
    public final ImageView wechatLoginBtn;
    @NonNull
    public final TextView weiboLogin;
    @NonNull
    public final ImageView weiboLoginBtn;
    @Nullable
    private final View.OnClickListener onSmsClickListener;
    @Nullable
    private final View.OnClickListener onPasswordClickListener;
    @Nullable
    private final View.OnClickListener onForgotClickListener;
    @Nullable
    private final View.OnClickListener onAgreementClickListener;
    @Nullable
    private final View.OnClickListener onHelpClickListener;
    @Nullable
    private final View.OnClickListener onRegisterClickListener;
    @Nullable
    private final View.OnClickListener onPrivacyClickListener;
    @Nullable
    private AccountNumLoginHandler presenter;

    public AccountNumLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is 0 because no observable fields are tracked, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.passwordLoginTab = (TextView) bindings[4];
        // Clearing the tag removes the binding marker the layout placed on the view, now that the
        // view has been mapped.
        this.passwordLoginTab.setTag(null);
        this.smsLoginTab = (TextView) bindings[2];
        this.smsLoginTab.setTag(null);
        this.logoImage = (ImageView) bindings[10];
        this.logoView = (LinearLayout) bindings[9];
        this.formContainer = (LinearLayout) bindings[1];
        this.formContainer.setTag(null);
        this.forgotPasswordView = (TextView) bindings[3];
        this.forgotPasswordView.setTag(null);
        this.registerView = (TextView) bindings[5];
        this.registerView.setTag(null);
        this.privacyView = (LinearLayout) bindings[6];
        this.privacyView.setTag(null);
        this.agreementView = (LinearLayout) bindings[7];
        this.agreementView.setTag(null);
        this.helpView = (LinearLayout) bindings[8];
        this.helpView.setTag(null);
        this.qqLogin = (TextView) bindings[13];
        this.qqLoginBtn = (ImageView) bindings[12];
        this.keyboardLayout = (ListenerKeyboardLayout) bindings[0];
        this.keyboardLayout.setTag(null);
        this.thirdPartyView = (LinearLayout) bindings[11];
        this.wechatLogin = (TextView) bindings[15];
        this.wechatLoginBtn = (ImageView) bindings[14];
        this.weiboLogin = (TextView) bindings[17];
        this.weiboLoginBtn = (ImageView) bindings[16];
        setRootTag(root);
        // listeners
        this.onSmsClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.onPasswordClickListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.onForgotClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        this.onAgreementClickListener = new android.databinding.generated.callback.OnClickListener(this, 6);
        this.onHelpClickListener = new android.databinding.generated.callback.OnClickListener(this, 7);
        this.onRegisterClickListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        this.onPrivacyClickListener = new android.databinding.generated.callback.OnClickListener(this, 5);
        // Marks everything dirty and schedules the first executeBindings, which is what attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since a full rebind covers any single bit already set.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, until executeBindings has run after the last
            // change.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 56 is the only variable id this binding accepts; any other id returns false and the
        // value is ignored.
        if (56 == variableId) {
            setPresenter((AccountNumLoginHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the presenter, sets bit 0x1 and notifies observers of id 56. The rebind that follows
     * changes no view, because the listeners read the presenter at click time; the new handler
     * takes effect from the next click.
     */
    public void setPresenter(@Nullable AccountNumLoginHandler presenter) {
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Nullable
    public AccountNumLoginHandler getPresenter() {
        return presenter;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change made while views update sets
        // fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AccountNumLoginHandler presenter = this.presenter;
        // Listeners are attached only on a full rebind (0x2); a presenter change alone (0x1) skips
        // this block because the listener objects never change.
        if ((dirtyFlags & 0x2L) != 0) {
            this.passwordLoginTab.setOnClickListener(this.onPasswordClickListener);
            this.smsLoginTab.setOnClickListener(this.onSmsClickListener);
            this.forgotPasswordView.setOnClickListener(this.onForgotClickListener);
            this.registerView.setOnClickListener(this.onRegisterClickListener);
            this.privacyView.setOnClickListener(this.onPrivacyClickListener);
            this.agreementView.setOnClickListener(this.onAgreementClickListener);
            this.helpView.setOnClickListener(this.onHelpClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // sourceId is the id given to the listener in the constructor. Each case copies the
        // presenter field into a local once and calls its method only when that local is not null.
        // Any id outside 1 to 7 does nothing.
        switch(sourceId) {
            case 1:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onSmsLoginClick();
                    }
                    break;
                }
            case 2:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onForgotPasswordClick();
                    }
                    break;
                }
            case 3:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onPasswordLoginClick();
                    }
                    break;
                }
            case 4:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onRegisterClick();
                    }
                    break;
                }
            case 5:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onPrivacyClick();
                    }
                    break;
                }
            case 6:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onAgreementClick();
                    }
                    break;
                }
            case 7:
                {
                    // presenter
                    AccountNumLoginHandler presenter = this.presenter;
                    // presenter != null
                    boolean presenterJavaLangObjectNull = false;



                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.onHelpClick();
                    }
                    break;
                }
        }
    }

    @NonNull
    public static AccountNumLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument form inflates through
        // DataBindingUtil and attaches to root only when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountNumLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (AccountNumLoginBinding)DataBindingUtil.inflate(inflater, R.layout.activity_account_num_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AccountNumLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountNumLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so the root tag is
        // checked.
        return bind(inflater.inflate(R.layout.activity_account_num_login, null, false), bindingComponent);
    }

    @NonNull
    public static AccountNumLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountNumLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from another layout, or one with no tag,
        // throws instead of being mapped into the wrong fields.
        if (!"layout/activity_account_num_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountNumLoginBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }
}
