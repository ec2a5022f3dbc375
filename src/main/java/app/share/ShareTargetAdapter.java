/*
 * Lists the share targets that ShareTask builds, one row per target showing its label and icon.
 * Index i of intents, labels and icons describes the same target, so the three lists must share
 * length and order. Tapping a row dismisses the attached ShareDialog, if one is set, and starts
 * that row's intent.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;

import dialogs.ShareDialog;

import java.util.ArrayList;

public class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.ShareTargetHolder> 
{
	private ArrayList<Intent> intents;
	private Context context;
	private ShareDialog dialog;
	private ArrayList<String> labels;
	private ArrayList<Drawable> icons;
	
	public ShareTargetAdapter(Context context, ArrayList<Intent> intents, ArrayList<String> labels, ArrayList<Drawable> icons){
		// intents is copied, but labels and icons are kept by reference; the item count comes from
		// intents alone.
		this.intents = new ArrayList<>(intents);
		this.context = context;
		this.labels = labels;
		this.icons = icons;
	}
	
	@Override
	public void onBindViewHolder(ShareTargetHolder shareTargetHolder, int position)
	{
	   shareTargetHolder.bind(position);
	}

	@Override
	public ShareTargetHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_simple_row, parent, false);
		return new ShareTargetHolder(view);
	}
	
	/**
	 * Called after the dialog is shown; until then a tap starts the intent without dismissing
	 * anything.
	 */
	public void setDialog(ShareDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public int getItemCount()
	{
		return intents.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	class ShareTargetHolder extends RecyclerView.ViewHolder {

		private View rowView;
		private TextView titleView;
		private ImageView iconView;
		
		ShareTargetHolder(View view){
			super(view);
			rowView = view;
			titleView = view.findViewById(R.id.firstline);
			iconView = view.findViewById(R.id.icon);
		}

		/**
		 * If the target activity cannot be started for any reason, a toast is shown instead of a
		 * crash.
		 */
		private void launchShareIntent(int pos, View v){
			try {
				if(dialog != null) dialog.dismiss();
				context.startActivity(intents.get(pos));
			} catch (Exception e){
				Toast.makeText(context, "can't share file", Toast.LENGTH_SHORT).show();
			}
		}

		void bind(final int position){
			// A null icon is skipped, so the row keeps whatever image it already had.
			if(icons.get(position) != null) iconView.setImageDrawable(icons.get(position));
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(labels.get(position));
			rowView.setOnClickListener( v -> launchShareIntent(position, v));
		}
	} 
}
