/*
 * Connects SmbDialogFragment to its inflated layout. The constructor looks up each required view
 * by id and stores it in the fragment's fields. It also attaches listeners that forward text
 * changes, the checkbox toggle and the help, cancel and create taps to the fragment's methods. The
 * binding keeps its own reference to every view that got a listener, so unbind can detach those
 * listeners after it has cleared the fragment's fields. Each binding is unbound once; a second
 * unbind throws.
 */
package cv.x.file.manager.fileexplorer.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import cv.x.file.manager.fileexplorer.R;

public class SmbDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null marks the binding as already cleared.
     */
    private SmbDialogFragment target;
    /**
     * Views that get listeners are kept here, apart from the fragment fields, because unbind nulls
     * those fields before it removes the listeners.
     */
    private View connectionView;
    /**
     * Each watcher is stored so the same instance can later be passed to
     * removeTextChangedListener.
     */
    private TextWatcher connectionWatcher;
    private View cancelView;
    private View createView;
    private View anonymousView;
    private View wanthelpView;
    private View shareNameView;
    private TextWatcher shareNameWatcher;
    private View ipView;
    private TextWatcher ipWatcher;


    public SmbDialogFragment_ViewBinding(final SmbDialogFragment target, View view) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing from the
        // layout, with the given field description in the message.
        target.connectionTIL = Utils.findRequiredViewAsType(view, R.id.connectionTIL, "field 'connectionTIL'", TextInputLayout.class);
        target.ipTIL = Utils.findRequiredViewAsType(view, R.id.ipTIL, "field 'ipTIL'", TextInputLayout.class);
        target.usernameTIL = Utils.findRequiredViewAsType(view, R.id.usernameTIL, "field 'usernameTIL'", TextInputLayout.class);
        target.shareNameTIL = Utils.findRequiredViewAsType(view, R.id.shareNameTIL, "field 'shareNameTIL'", TextInputLayout.class);
        target.domainTIL = Utils.findRequiredViewAsType(view, R.id.domainTIL, "field 'domainTIL'", TextInputLayout.class);
        target.passwordTIL = Utils.findRequiredViewAsType(view, R.id.passwordTIL, "field 'passwordTIL'", TextInputLayout.class);
        // This input also gets a listener, so the raw View is looked up first, then cast, and the
        // raw reference is kept for unbind.
        View connection = Utils.findRequiredView(view, R.id.connectionET, "field 'connectionET' and method 'onConnectionNameChanged'");
        target.connectionET = Utils.castView(connection, R.id.connectionET, "field 'connectionET'", AppCompatEditText.class);
        this.connectionView = connection;
        this.connectionWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged forwards; castParam hands the Editable over as the
                // CharSequence the fragment method takes, so each edit is validated once, on the
                // final text.
                target.onConnectionNameChanged(Utils.castParam(editable, "afterTextChanged", 0, "onConnectionNameChanged", 0, CharSequence.class));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        ((TextView) connection).addTextChangedListener(this.connectionWatcher);
        // The IP input follows the same pattern as the connection name and forwards to
        // onIpChanged.
        View ip = Utils.findRequiredView(view, R.id.ipET, "field 'ipET' and method 'onIpChanged'");
        target.ipET = Utils.castView(ip, R.id.ipET, "field 'ipET'", AppCompatEditText.class);
        this.ipView = ip;
        this.ipWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                target.onIpChanged(Utils.castParam(editable, "afterTextChanged", 0, "onIpChanged", 0, CharSequence.class));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        ((TextView) ip).addTextChangedListener(this.ipWatcher);
        // Username, domain and password have no handlers, so they are only bound and not kept for
        // unbind.
        target.usernameET = Utils.findRequiredViewAsType(view, R.id.usernameET, "field 'usernameET'", AppCompatEditText.class);
        // The share name input uses the same watcher pattern and forwards to onShareNameChanged.
        View shareName = Utils.findRequiredView(view, R.id.shareNameET, "field 'shareNameET' and method 'onShareNameChanged'");
        target.shareNameET = Utils.castView(shareName, R.id.shareNameET, "field 'shareNameET'", AppCompatEditText.class);
        this.shareNameView = shareName;
        this.shareNameWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                target.onShareNameChanged(Utils.castParam(editable, "afterTextChanged", 0, "onShareNameChanged", 0, CharSequence.class));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        ((TextView) shareName).addTextChangedListener(this.shareNameWatcher);
        target.domainET = Utils.findRequiredViewAsType(view, R.id.domainET, "field 'domainET'", AppCompatEditText.class);
        target.passwordET = Utils.findRequiredViewAsType(view, R.id.passwordET, "field 'passwordET'", AppCompatEditText.class);
        // The toggle is forwarded for every change of the checked state, including setChecked in
        // populateFields.
        View anonymous = Utils.findRequiredView(view, R.id.anonymous_cb, "field 'anonymousCb' and method 'setAnonymousCb'");
        target.anonymousCb = Utils.castView(anonymous, R.id.anonymous_cb, "field 'anonymousCb'", AppCompatCheckBox.class);
        this.anonymousView = anonymous;
        ((CompoundButton) anonymous).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                target.setAnonymousCb(compoundButton, isChecked);
            }
        });
        View wantHelp = Utils.findRequiredView(view, R.id.wanthelp, "field 'wanthelp' and method 'onWantHelp'");
        target.wanthelp = Utils.castView(wantHelp, R.id.wanthelp, "field 'wanthelp'", TextView.class);
        this.wanthelpView = wantHelp;
        // ButterKnife's DebouncingOnClickListener lets one click through and drops clicks on any
        // debounced view until its posted reset runs, so a quick double tap runs the handler only
        // once.
        wantHelp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWantHelp();
            }
        });
        // Cancel and create have no fragment field, so only the View is kept, to clear its
        // listener in unbind.
        View cancel = Utils.findRequiredView(view, R.id.cancel_btn, "method 'cancelBTN'");
        this.cancelView = cancel;
        cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.cancelBTN();
            }
        });

        View create = Utils.findRequiredView(view, R.id.create_btn, "method 'createBTN'");
        this.createView = create;
        create.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.createBTN();
            }
        });
    }

    @Override
    public void unbind() {
        SmbDialogFragment smbDialogFragment = this.target;
        // A second unbind finds target null and throws, so each binding can be unbound only once.
        if (smbDialogFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // From here on the fragment's view fields are null, so its handlers must not run after
        // unbind; the listeners are removed next.
        smbDialogFragment.connectionTIL = null;
        smbDialogFragment.ipTIL = null;
        smbDialogFragment.usernameTIL = null;
        smbDialogFragment.shareNameTIL = null;
        smbDialogFragment.domainTIL = null;
        smbDialogFragment.passwordTIL = null;
        smbDialogFragment.connectionET = null;
        smbDialogFragment.ipET = null;
        smbDialogFragment.usernameET = null;
        smbDialogFragment.shareNameET = null;
        smbDialogFragment.domainET = null;
        smbDialogFragment.passwordET = null;
        smbDialogFragment.anonymousCb = null;
        smbDialogFragment.wanthelp = null;
        ((TextView) this.connectionView).removeTextChangedListener(this.connectionWatcher);
        this.connectionWatcher = null;
        this.connectionView = null;
        ((TextView) this.ipView).removeTextChangedListener(this.ipWatcher);
        this.ipWatcher = null;
        this.ipView = null;
        ((TextView) this.shareNameView).removeTextChangedListener(this.shareNameWatcher);
        this.shareNameWatcher = null;
        this.shareNameView = null;
        ((CompoundButton) this.anonymousView).setOnCheckedChangeListener(null);
        this.anonymousView = null;
        // Each click listener holds the fragment, so clearing it stops the view from reaching the
        // fragment after unbind.
        this.wanthelpView.setOnClickListener(null);
        this.wanthelpView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
        this.createView.setOnClickListener(null);
        this.createView = null;
    }


}
