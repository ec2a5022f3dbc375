/*
 * List adapter that shows each ResolvedApp as a row with its label and icon and forwards a tap on
 * a row to an optional OnItemPickListener. getView inflates its own row layout, so the resource id
 * given to the superclass is 0.
 */
package app.explorer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cv.x.file.manager.fileexplorer.R;

import java.util.ArrayList;

public class OpenWithAdapter extends ArrayAdapter<ResolvedApp> {

    public OnItemPickListener listener;

    public OpenWithAdapter(Context context, ArrayList<ResolvedApp> values) {
        super(context, 0, values);
    }



    private void onItemClicked(ResolvedApp resolvedApp, View view) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onItemPicked(resolvedApp);
        }
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ResolvedApp resolvedApp = getItem(position);

        // A recycled convertView is reused; a new row is inflated only when none is supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.es_open_with_dialog_list_item, parent, false);
        }

        TextView text = convertView.findViewById(R.id.row_text);
        text.setText(resolvedApp.label);

        ImageView imageView = convertView.findViewById(R.id.imageView);
        imageView.setImageDrawable(resolvedApp.icon);

        // Set on every bind so a recycled row reports the app now at this position, not the one it
        // showed before.
        convertView.setOnClickListener((view) -> onItemClicked(resolvedApp, view));

        return convertView;
    }


    public interface OnItemPickListener {
        void onItemPicked(ResolvedApp resolvedApp);
    }
}
