package dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import cv.x.file.manager.fileexplorer.R;

/**
 * A message dialog with a title, a text and a positive and a negative button. The buttons exist
 * as soon as the dialog is built, so their click listeners can be set before show().
 */
public class ActionDialog extends AppCompatDialog {

    private final TextView positiveButton;
    private final TextView negativeButton;

    public ActionDialog(Context context, int title, int content, int positive, int negative) {
        super(context);
        // The layout must be set before findViewById, or the views below are null.
        setContentView(R.layout.es_layout_action_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);
        positiveButton.setText(positive);
        negativeButton.setText(negative);
    }

    public View getButton(DialogButton button) {
        // Any value other than POSITIVE, null included, returns the negative button.
        return button == DialogButton.POSITIVE ? positiveButton : negativeButton;
    }
}
