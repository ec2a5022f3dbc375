/*
 * RecyclerView adapter over SmbFragment's own connections list, binding each SmbConnection to a
 * card with a title, address and favorite icon. Taps go back to the fragment: the card connects,
 * the edit icon opens the edit dialog, and the star toggles and persists the favorite flag. It
 * keeps the ScanThread given at construction and interrupts it before connecting.
 */
package app.explorer.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import cv.x.file.manager.fileexplorer.R;

import java.util.ArrayList;

import app.file.ScanThread;

import app.storage2.SmbConnection;

public class SmbListAdapter extends RecyclerView.Adapter<SmbListAdapter.SmbViewHolder>{


    ArrayList<SmbConnection> items;
    SmbFragment fragment;
    ScanThread scanThread;

    SmbListAdapter(SmbFragment fragment, ArrayList<SmbConnection> items, ScanThread scanThread)
    {
        this.fragment=fragment;
        this.items=items;
        this.scanThread=scanThread;
    }


    /**
     * Combines conName and label: an empty conName gives the label; an empty label gives conName;
     * names equal ignoring case, such as "NAS" and "nas", give conName once; otherwise "Office"
     * and "nas" give "Office(nas)".
     */
    private String buildTitle(SmbConnection item) {
        if (TextUtils.isEmpty(item.conName)) {
            return item.label;
        }else
        {
            if (TextUtils.isEmpty(item.label)) {
                return item.conName;
            }else
            {
                if (item.conName.equalsIgnoreCase(item.label)) {
                    return item.conName;
                }
                return item.conName + "(" + item.label + ")";

            }
        }
    }

    @Override
    public SmbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_smb_list_row, parent, false);
        return new SmbViewHolder(v);
    }


    static class SmbViewHolder extends RecyclerView.ViewHolder {

        private TextView firstLine;
        private TextView secondLine;
        private ImageView editButton;
        private ImageView favButton;
        MaterialCardView card;

        SmbViewHolder(View itemView) {
            super(itemView);

            card=itemView.findViewById(R.id.host_card);
            firstLine=itemView.findViewById(R.id.firstline);
            secondLine=itemView.findViewById(R.id.secondLine);
            editButton=itemView.findViewById(R.id.edit_smb_connection);
            favButton=itemView.findViewById(R.id.fav);
        }
    }



    private void onItemClick(int position, View v) {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        // Looks up the saved copy by IP address so a saved entry's stored settings are used when
        // one exists for that address; otherwise the listed item, such as a freshly scanned host,
        // is connected as is.
        SmbConnection connection = fragment.mainActivity.fileSystemHelper.getSmbConnection(items.get(position).ipAddr);
        if (connection != null) {
            fragment.connect(connection, position);
        } else fragment.connect(items.get(position), position);
    }

    private void onEditClick(SmbViewHolder h, int position, View view) {
        // Reads the holder's current adapter position rather than the bound position, which can be
        // out of date after the list changes.
        fragment.editConnection(items.get(h.getAdapterPosition()), position);
    }

    private void onFavoriteClick(SmbViewHolder holder, View view) {
        fragment.toggleFavorite(items.get(holder.getAdapterPosition()));
        // Redraws only this row so the star icon reflects the toggled flag.
        notifyItemChanged(holder.getAdapterPosition());
    }


    @Override
    public void onBindViewHolder(SmbViewHolder holder, final int position) {
        SmbConnection item = items.get(position);

        // The card listener uses the position captured at bind time, while the edit and favorite
        // listeners read the holder's current position.
        holder.card.setOnClickListener(v->{
            onItemClick(position,v);
        });

        holder.editButton.setOnClickListener(view -> {
            onEditClick(holder,position,view);
        });

        holder.firstLine.setText(buildTitle(item));
        holder.secondLine.setText(item.ipAddr);

        if (item.isFavorite()) {
            holder.favButton.setImageResource(R.drawable.ic_fav_selected);
        } else {
            holder.favButton.setImageResource(R.drawable.ic_fav_un_sel);
        }

        holder.favButton.setOnClickListener(view -> {
            onFavoriteClick(holder,view);
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


}
