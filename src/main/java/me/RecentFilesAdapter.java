/*
 * Shows recent files as cards, picking each card's icon from the MIME type guessed from the file
 * path's extension and loading image previews with Glide. Clicking a card passes that file to the
 * DashboardFragment through openItem. The adapter holds the file list by reference, and
 * updateFiles swaps in a new list.
 */
package me;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import cv.x.file.manager.fileexplorer.R;

import java.util.ArrayList;

import app.file.FileBrowserUtils;
import app.apps.DashboardFragment;
import app.entry.ItemDetails;

public class RecentFilesAdapter extends RecyclerView.Adapter<RecentFilesAdapter.RecentViewHolder> {



    /**
     * Held by reference, not copied, so changes made to this list elsewhere appear only after a
     * notify call.
     */
    private ArrayList<ItemDetails> files;
    int selectedPosition = 0;
    public DashboardFragment listener;


    public RecentFilesAdapter(DashboardFragment listener,ArrayList<ItemDetails> files) {
        this.listener=listener;
        this.files=files;
    }


    public static class RecentViewHolder extends RecyclerView.ViewHolder{

        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        MaterialCardView cardView;
        RecentViewHolder(View view) {
            super(view);

            iconView =view.findViewById(R.id.generic_icon);
            titleView =view.findViewById(R.id.firstline);
            subtitleView =view.findViewById(R.id.secondLine);

            cardView =view.findViewById(R.id.item_layout);
        }

    }

    // 0 image, 1 apk, 2 video, 4 audio, 3 anything else
    private int getMediaType(String mimeType) {
        // The tests run in order, so the first keyword found decides the type: "video/mp4" gives
        // 2, and "application/vnd.android.package-archive" contains none of the media words and
        // gives 1.
        return mimeType.contains("image") ? 0 : mimeType.contains("video") ? 2 : mimeType.contains("audio") ? 4 : mimeType.contains("vnd.android.package-archive") ? 1 : 3;
    }
    public String getMimeType(String url) {
        // May return null, since getMimeTypeFromExtension returns null for an extension it does
        // not know. onBindViewHolder checks for that.
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {

        // Without a listener no view is filled in, and only a debug log is written.
        if (listener!=null){
            ItemDetails file = this.files.get(position);
            int type =3;
            String mimeType = null;
            // mimeType is null here, so url is always the subtitle, which is treated as the file
            // path.
            String url = (TextUtils.isEmpty(mimeType)?file.getSubtitle():mimeType);
            String mime = getMimeType(url);
            // type stays 3 when no MIME type is found, which gives the generic file icon. Audio
            // (4) also falls through to that icon.
            if (mime!=null){
                type = getMediaType(mime);
            }
            if (type ==1){
                holder.iconView.setImageResource(R.drawable.ic_apk);
            } else if (type ==0){
                // The photo icon is set first: the Glide request then shows its placeholder and the
                // image once loaded, at once when the image loader's memory cache holds it.
                holder.iconView.setImageResource(R.drawable.ic_photos);
                com.bumptech.glide.Glide.with(listener).load(file.getSubtitle()).placeholder(R.drawable.image_icon).into(holder.iconView);
            } else if(type==2){
                holder.iconView.setImageResource(R.drawable.ic_videos);
                holder.iconView.setColorFilter(null);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_file);
            }
            holder.titleView.setText(file.getTitle());
            if (FileBrowserUtils.isShowLastModified()){
                holder.subtitleView.setText(file.getDescription());
            }
            holder.cardView.setOnClickListener((view) -> dispatchClick(holder, view));
        } else  Log.d("con", "onBindViewHolder: mContext is null");

    }

    private void dispatchClick(RecentViewHolder holder, View view) {
        // Reads the holder's adapter position at click time, so the opened file matches the row's
        // current place, not the place it had when it was bound.
        selectedPosition = holder.getAdapterPosition();
        if (listener!=null){
            listener.openItem(files.get(holder.getAdapterPosition()));
        }
    }


    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_recent_item_gallery, parent, false);
        return new RecentViewHolder(view);
    }

    public void updateFiles(ArrayList<ItemDetails> files) {
        // Swaps the reference and rebinds every card.
        this.files = files;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
