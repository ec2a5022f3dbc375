/*
 * Binds a list of perks to RecyclerView rows, one row per item. Each holder looks up its icon and
 * two text views once, and binding copies the perk's icon resource, title and subtitle into them.
 */
package app.premium;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cv.x.file.manager.fileexplorer.R;

/**
 * Rows of the Pro page: one perk each, with its icon, title and subtitle.
 */
public class PerkAdapter extends RecyclerView.Adapter<PerkAdapter.PerkHolder> {

    private final ArrayList<PerkItem> perks;

    public PerkAdapter(ArrayList<PerkItem> perks) {
        // The list is kept by reference, not copied, so the count and the rows follow the caller's
        // list.
        this.perks = perks;
    }

    @NonNull
    @Override
    public PerkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PerkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.es_perk_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PerkHolder holder, int position) {
        // The position indexes straight into the list, so it must lie within getItemCount().
        PerkItem perk = perks.get(position);
        holder.icon.setImageResource(perk.iconRes);
        holder.title.setText(perk.title);
        holder.subtitle.setText(perk.subtitle);
    }

    @Override
    public int getItemCount() {
        return perks.size();
    }

    /**
     * Finds the views once per holder, so rebinding does not search the layout again.
     */
    static class PerkHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        PerkHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.perk_icon);
            title = view.findViewById(R.id.perk_title);
            subtitle = view.findViewById(R.id.perk_subtitle);
        }
    }
}
