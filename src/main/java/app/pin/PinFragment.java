/*
 * A PIN pad fragment that caps input at the configured length and, as soon as that many characters
 * are typed, clears the field and hands the PIN to the PIN store. In create mode the store's
 * encrypted result goes to the create listener. In any other mode the store checks the typed PIN
 * against expectedPin, and the unlock listener hears onUnlocked or onFailed. The setters must run
 * before the view is created, because onCreateView reads the config at once.
 */
package app.pin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.pinconfig.PinConfig;
import app.security.pin.PinStoreProvider;
import cv.x.file.manager.fileexplorer.R;

/**
 * The PIN pad. In create mode the entered PIN is encrypted by the PIN store and handed to the
 * create listener; in unlock mode it is checked against the expected (encrypted) PIN.
 */
public class PinFragment extends Fragment {

    /**
     * Must be set before onCreateView, since its length drives both the input filter and the
     * submit check.
     */
    private PinConfig config;
    /**
     * The encrypted PIN to compare against in unlock mode; it is passed to the store unchanged.
     */
    private String expectedPin;
    private PinCreateListener createListener;
    private PinUnlockListener unlockListener;

    public void setConfig(PinConfig config) {
        this.config = config;
    }

    public void setExpectedPin(String expectedPin) {
        this.expectedPin = expectedPin;
    }

    public void setCreateListener(PinCreateListener createListener) {
        this.createListener = createListener;
    }

    public void setUnlockListener(PinUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        ((TextView) view.findViewById(R.id.pin_title)).setText(config.getTitle());
        EditText input = view.findViewById(R.id.pin_input);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.getLength())});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the text reaches exactly the PIN length, and the filter stops it from
                // going past that. The text is copied before clear() empties the field for the
                // next try. The clear re-enters this watcher with length 0, which does not match.
                if (s.length() == config.getLength()) {
                    String pin = s.toString();
                    s.clear();
                    onPinEntered(pin);
                }
            }
        });
        view.findViewById(R.id.pin_cancel).setOnClickListener(v -> {
            if (createListener != null) {
                createListener.onCancelled();
            }
            // Cancel notifies only a create listener and then pops this fragment off the back
            // stack.
            getParentFragmentManager().popBackStack();
        });
        // This onShown call pairs with onHidden in onDestroyView, so an unlock listener sees each
        // created view shown and hidden once.
        if (unlockListener != null) {
            unlockListener.onShown();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unlockListener != null) {
            unlockListener.onHidden();
        }
    }

    private void onPinEntered(String pin) {
        if (config.getMode() == PinConfig.MODE_CREATE) {
            PinStoreProvider.getInstance().getStore().encryptPin(requireContext(), pin, result -> {
                // If encryption fails, neither listener is called.
                if (result.getError() == null && createListener != null) {
                    createListener.onPinCreated(result.getValue());
                }
            });
        } else {
            PinStoreProvider.getInstance().getStore().verifyPin(requireContext(), expectedPin, pin, result -> {
                if (unlockListener == null) return;
                // Only a result with no error and a value of exactly Boolean.TRUE unlocks; an
                // error, a false value or a null value all count as a failure.
                if (result.getError() == null && Boolean.TRUE.equals(result.getValue())) {
                    unlockListener.onUnlocked();
                } else {
                    unlockListener.onFailed();
                }
            });
        }
    }

    public interface PinCreateListener {
        void onPinCreated(String pin);

        void onCancelled();
    }

    public interface PinUnlockListener {
        void onShown();

        void onHidden();

        void onUnlocked();

        void onFailed();
    }
}
