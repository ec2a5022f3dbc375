/*
 * Shows a list of apps in a RecyclerView, binding each ItemDetails to a row with its title, source
 * and description, plus a third text that is also used as the package name to launch. updateList
 * loads both the full list and the shown list, and getFilter narrows the shown list by a
 * case-insensitive title prefix drawn from the full list. Tapping a row launches that package or
 * shows a toast, and the menu button inflates the app menu and sets its icons. checkedItems marks
 * highlighted rows by position.
 */
package me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import cv.x.file.manager.fileexplorer.R;

import app.apps.AppsFragment;
import app.entry.ItemDetails;
import icons.IconHelper;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {

    /**
     * Rows currently shown and counted by getItemCount. The filter replaces this list wholesale,
     * so bind positions index this list, not originalItems.
     */
    List<ItemDetails> displayedItems;
    /**
     * Full, unfiltered set from the last updateList call. The filter always reads from here, so
     * narrowing and then widening the query never loses items.
     */
    List<ItemDetails> originalItems;
    AppsFragment fragment;
    /**
     * Highlight state keyed by adapter position rather than by item. A position that was never set
     * reads as false.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    Context context;

    /**
     * contextType is accepted but not stored or read.
     */
    public AppListAdapter(Context context, int contextType,AppsFragment fragment) {
        this.context=context;
        this.fragment=fragment;

        this.originalItems = new ArrayList<>();
        this.displayedItems = new ArrayList<>();
    }
    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {

        final ItemDetails item =  displayedItems.get(position);

        // The menu button is looked up by id in the holder and may be absent from the layout, in
        // which case no menu is wired.
        if (holder.menuButton!=null){
            bindMenu(holder.menuButton,item);
        }


        holder.titleView.setText(item.getTitle());
        holder.detailView.setText(item.getSource() + " " + item.getDescription());
        holder.packageView.setText(item.getDateText());

        holder.itemLayout.setClickable(true);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value shown in packageView is used as the package name.
                // getLaunchIntentForPackage returns null when that package has no launchable
                // entry, which leads to the toast.
                Intent launchIntent =
                        fragment.getActivity().
                                getPackageManager().
                                getLaunchIntentForPackage(item.getDateText());
                if (launchIntent!=null){
                    fragment.startActivity(launchIntent);
                } else {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getResources().getString(R.string.not_allowed),Toast.LENGTH_LONG).show();
                }


            }
        });
        // Both branches set the background, so a recycled row never keeps the highlight from the
        // position it showed before.
        boolean isChecked = checkedItems.get(position);
        if (isChecked) {
            holder.itemLayout.setBackgroundColor(Color.parseColor("#5f33b5e5"));
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.safr_ripple_black);
        }
    }



    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        return new AppViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.es_app_mager_layout, parent, false));
    }

    /**
     * Each list gets its own copy of the elements, so the filter can later replace displayedItems
     * without touching originalItems. Any active filter result is dropped.
     */
    public  void updateList(List<ItemDetails> items){
        displayedItems.clear();
        originalItems.clear();
        if (items!=null){
            displayedItems.addAll(items);
            originalItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * The constructor shows the app icon view and hides the two other icon views that the shared
     * layout carries.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, detailView,packageView;
        ImageView iconView;
        RelativeLayout itemLayout;
        ImageButton menuButton;
        public AppViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.firstline);
            iconView =  view.findViewById(R.id.apk_icon);
            itemLayout = view.findViewById(R.id.second);
            detailView = view.findViewById(R.id.app_data);
            packageView = view.findViewById(R.id.packes);
            menuButton = view.findViewById(R.id.properties);


            iconView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.generic_icon).setVisibility(View.GONE);
            view.findViewById(R.id.picture_icon).setVisibility(View.GONE);


        }
    }



    /**
     * Expects the menu to contain all six ids, as inflated from cv_app_menu in bindMenu. findItem
     * returns null for a missing id, and setIcon on it would then throw.
     */
    public void setMenuIcons(MenuBuilder menu) {
        menu.findItem(R.id.open).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_open_in_new));
        menu.findItem(R.id.backup).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_backup_restore));
        menu.findItem(R.id.unins).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_delete));
        menu.findItem(R.id.properties).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_information));
        menu.findItem(R.id.play).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_google_play));
        menu.findItem(R.id.share).setIcon(IconHelper.getIcon(CommunityMaterial.Icon.cmd_share_variant));
    }

    /**
     * The menu is built fresh on every click, so its icons are set on a new MenuBuilder each time.
     */
    void bindMenu(final View view, final ItemDetails item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final MenuBuilder menu = new MenuBuilder(context);
                final SupportMenuInflater inflater = new SupportMenuInflater(context);
                inflater.inflate(R.menu.cv_app_menu, menu);
                setMenuIcons(menu);
            }
        });

    }


    @Override
    public int getItemCount() {
        return displayedItems.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread and only builds a new list. The
                // displayedItems field is changed later in publishResults on the UI thread.
                FilterResults results = new FilterResults();
                final List<ItemDetails> itemList = new ArrayList<>();

                if (originalItems ==null){
                    originalItems = new ArrayList<>(displayedItems);
                }
                // An empty or null query publishes a copy of originalItems, so displayedItems
                // never becomes the same list object, which updateList would fill twice.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = originalItems.size();
                    results.values = new ArrayList<>(originalItems);
                } else {
                    // The query and each title are both lowercased, so matching is a
                    // case-insensitive prefix test: the query "ca" keeps "Camera" and "Calculator"
                    // but drops "My Camera".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        final ItemDetails item = originalItems.get(i);
                        if (item.getTitle().toLowerCase().startsWith(charSequence.toString())) {
                            itemList.add(item);
                        }
                    }
                    results.count = itemList.size();
                    results.values = itemList;

                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the list reference instead of copying into it. notifyDataSetChanged
                // then rebinds every row, since the old positions no longer line up.
                displayedItems = (List<ItemDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
