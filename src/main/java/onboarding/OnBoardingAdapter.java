/*
 * Supplies the pager's pages from four parallel resource arrays. It builds one OnboardingPage per
 * position and binds it through OnboardingPagerAdapter's PageHolder and the shared onboarding_page
 * layout.
 */
package onboarding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cv.x.file.manager.fileexplorer.R;

/**
 * The login screen's pager: the same three pages as the intro.
 */
public class OnBoardingAdapter extends RecyclerView.Adapter<OnboardingPagerAdapter.PageHolder> {

    /**
     * The four arrays are indexed by the same position and must stay the same length; the page
     * count is taken from ICONS alone.
     */
    private static final int[] ICONS = {R.drawable.ftpserver_ic, R.drawable.cleanfirst_ic, R.drawable.hiddebfirst_ic};
    private static final int[] IMAGES = {R.drawable.ic_wel_1, R.drawable.ic_wel_2, R.drawable.ic_wel_3};
    private static final int[] TITLES = {R.string.ftp_server, R.string.junk_clean, R.string.hidden_cabinet};
    private static final int[] TEXTS = {R.string.access_your_local_files_from_pc, R.string.free_up_storage, R.string.hide_the_files};

    @Override
    public OnboardingPagerAdapter.PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnboardingPagerAdapter.PageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.onboarding_page, parent, false));
    }

    @Override
    public void onBindViewHolder(OnboardingPagerAdapter.PageHolder holder, int position) {
        android.content.Context context = holder.itemView.getContext();
        // Title and text are resolved from the row's context at bind time rather than stored as
        // strings.
        holder.bind(new OnboardingPage(ICONS[position], IMAGES[position],
                context.getString(TITLES[position]), context.getString(TEXTS[position])));
    }

    @Override
    public int getItemCount() {
        return ICONS.length;
    }
}
