/*
 * A dialog form for an SMB connection. When the arguments carry edit true, populateFields fills
 * the inputs from the given SmbConnection. Text watchers re-check the required fields as the user
 * types. The create action validates the connection name, the IP and the share name in that order,
 * then copies every input into the same SmbConnection and hands it to the ConnectionListener.
 * SmbDialogFragment_ViewBinding fills the view fields and wires the handlers. A listener must be
 * in place before create runs.
 */
package cv.x.file.manager.fileexplorer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import base.BaseDialogFragment;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputLayout;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.utils.AppConfig;

import helpers.DialogFactory;

import app.file.FormValidator;
import app.storage2.SmbConnection;

public class SmbDialogFragment extends BaseDialogFragment
{
    Context context;
    ConnectionListener listener;

    @BindView(R.id.anonymous_cb)
    AppCompatCheckBox anonymousCb;

    @BindView(R.id.connectionET)
    AppCompatEditText connectionET;
    @BindView(R.id.connectionTIL)
    TextInputLayout connectionTIL;
    /**
     * Edited in place: createBTN writes every input into this object and passes this same instance
     * to the listener.
     */
    SmbConnection connection;

    @BindView(R.id.domainET)
    AppCompatEditText domainET;
    @BindView(R.id.domainTIL)
    TextInputLayout domainTIL;

    private Handler handler;

    @BindView(R.id.ipET)
    AppCompatEditText ipET;
    @BindView(R.id.ipTIL)
    TextInputLayout ipTIL;

    @BindView(R.id.passwordET)
    AppCompatEditText passwordET;
    @BindView(R.id.passwordTIL)
    TextInputLayout passwordTIL;

    @BindView(R.id.shareNameET)
    AppCompatEditText shareNameET;
    @BindView(R.id.shareNameTIL)
    TextInputLayout shareNameTIL;

    @BindView(R.id.usernameET)
    AppCompatEditText usernameET;
    @BindView(R.id.usernameTIL)
    TextInputLayout usernameTIL;
    @BindView(R.id.wanthelp)
    TextView wanthelp;

    /**
     * getActivity() is null while the constructor runs, so listener and context stay null here.
     * setListener must be called before create is tapped (onCreate finds it for a rebuilt dialog).
     */
    public SmbDialogFragment(SmbConnection smbConnection)
    {
        if (getActivity() instanceof ConnectionListener) {
            this.listener = (ConnectionListener) getActivity();
        }
        this.context = getActivity();
        this.connection = smbConnection;
    }

    /**
     * The framework rebuilds the dialog (rotation, restore) through this one; the fields keep what
     * was typed.
     */
    public SmbDialogFragment()
    {
        this(new SmbConnection());
    }

    @Override
    protected void populateFields()
    {
        this.handler = new Handler();
        // getArguments() must be non-null here, so the dialog needs a Bundle set before it is
        // shown; without edit true the inputs are left untouched.
        if (getArguments().getBoolean("edit", false)) {
            this.connectionET.setText(this.connection.getConName());
            this.ipET.setText(this.connection.getIpAddr());
            this.usernameET.setText(this.connection.getUsername());
            this.shareNameET.setText(this.connection.getShareName());
            this.domainET.setText(this.connection.getDomain());
            this.passwordET.setText(this.connection.getPassword());
            this.anonymousCb.setChecked(this.connection.isAnonym());
        }
    }


    /**
     * The checkbox state is read only when create is tapped, so toggling it needs no handling
     * here.
     */
    @OnCheckedChanged
    public void setAnonymousCb(CompoundButton compoundButton, boolean isChecked) {
    }

    @OnClick
    void cancelBTN() {
        dismiss();
    }

    @OnClick
    void createBTN() {
        // Checks stop at the first empty required field, so later fields are not checked on that
        // tap; username, domain and password are not validated and may be saved empty.
        if (!FormValidator.getInstance(getActivity()).validateNotEmpty(connectionTIL, connectionET, getString(R.string.err_connection), getActivity())) {
            return;
        }
        if (!FormValidator.getInstance(getActivity()).validateNotEmpty(ipTIL, ipET, getString(R.string.err_ip), getActivity())) {
            return;
        }
        // Example: with the name and IP filled but the share name empty, nothing is saved and the
        // dialog stays open.
        if (FormValidator.getInstance(getActivity()).validateNotEmpty(shareNameTIL, shareNameET, getString(R.string.err_sharename), getActivity())) {
            this.connection.setConName(this.connectionET.getText().toString());
            this.connection.setIpAddr(this.ipET.getText().toString());
            this.connection.setUsername(this.usernameET.getText().toString());
            this.connection.setShareName(this.shareNameET.getText().toString());
            this.connection.setDomain(this.domainET.getText().toString());
            this.connection.setPassword(this.passwordET.getText().toString());
            this.connection.setAnonym(this.anonymousCb.isChecked());
            // The listener must be set by now, through setListener or onCreate; dismiss runs only
            // after the callback returns.
            this.listener.onSaveConnection(this.connection);
            dismiss();
        }
    }

    @OnTextChanged
    public void onConnectionNameChanged(CharSequence charSequence) {
        // Runs the same empty check that createBTN uses, on each edit of the name.
        FormValidator.getInstance(getActivity()).validateNotEmpty(this.connectionTIL, this.connectionET, getString(R.string.err_connection), getActivity());
    }
    @Override
    protected int getLayoutId() {
        return R.layout.es_smb_dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A rebuilt dialog has no listener: it reports to the screen shown under it, which opened it.
        if (this.listener == null && getParentFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectionListener)
            this.listener = (ConnectionListener) getParentFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnTextChanged
    public void onIpChanged(CharSequence charSequence) {
        FormValidator.getInstance(getActivity()).validateNotEmpty(this.ipTIL, this.ipET, getString(R.string.err_ip), getActivity());
    }

    @OnTextChanged
    public void onShareNameChanged(CharSequence charSequence) {
            FormValidator.getInstance(getActivity()).validateNotEmpty(this.shareNameTIL, this.shareNameET, getString(R.string.err_sharename), getActivity());
    }

    @OnClick
    void onWantHelp() {
        try {
            // Any failure is swallowed, and the help tap does nothing.
            DialogFactory.show(getActivity(), DialogFactory.SMB_HELP);
        } catch (Exception unused) {
        }
    }

    /**
     * Replaces any listener set earlier, including one found in onCreate.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the filled connection; the dialog dismisses itself right after this call.
     */
    public interface ConnectionListener {
        void onSaveConnection(SmbConnection smbConnection);
    }
}
