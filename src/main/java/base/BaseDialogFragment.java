/*
 * A dialog base that inflates the subclass's layout, binds it through the ButterKnife-generated
 * class found by name, then lets the subclass fill its views. The binding is released when the
 * view is destroyed.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.Unbinder;

/**
 * A dialog fragment that inflates getLayoutId(), binds it through the class's ButterKnife
 * <code>_ViewBinding</code>, and then fills its fields.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void populateFields();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        try {
            // The generated class is looked up for the exact runtime class, and its constructor
            // must take that class and a View. A subclass without its own binding fails here with
            // an IllegalStateException.
            unbinder = (Unbinder) Class.forName(getClass().getName() + "_ViewBinding")
                    .getConstructor(getClass(), View.class).newInstance(this, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to bind views for " + getClass().getName(), e);
        }
        // Runs after binding, so the bound view fields are already set when it reads them.
        populateFields();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so that a later onDestroyView does not unbind twice.
            unbinder = null;
        }
    }
}
