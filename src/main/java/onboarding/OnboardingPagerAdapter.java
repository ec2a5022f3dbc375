/*
 * Binds a caller-supplied list of OnboardingPage objects to pages inflated from onboarding_page
 * with the inflater it is given. Its PageHolder is reused by OnBoardingAdapter, so both pagers
 * share one layout and one binding routine.
 */
package onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cv.x.file.manager.fileexplorer.R;

/**
 * Shows the intro pages in a ViewPager2.
 */
public class OnboardingPagerAdapter extends RecyclerView.Adapter<OnboardingPagerAdapter.PageHolder> {

    private final List<OnboardingPage> pages;
    private final LayoutInflater inflater;

    public OnboardingPagerAdapter(List<OnboardingPage> pages, LayoutInflater inflater) {
        this.pages = pages;
        this.inflater = inflater;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the constructor's inflater rather than one taken from the parent; attachToRoot is
        // false because RecyclerView adds the view itself.
        return new PageHolder(inflater.inflate(R.layout.onboarding_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so later changes to it show only after a notify call.
        return pages.size();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View view) {
            super(view);
        }

        /**
         * Looks the four views up on each bind instead of caching them; the layout must contain
         * page_icon, page_image, page_title and page_text.
         */
        void bind(OnboardingPage page) {
            ((ImageView) itemView.findViewById(R.id.page_icon)).setImageResource(page.iconRes);
            ((ImageView) itemView.findViewById(R.id.page_image)).setImageResource(page.imageRes);
            ((TextView) itemView.findViewById(R.id.page_title)).setText(page.title);
            ((TextView) itemView.findViewById(R.id.page_text)).setText(page.text);
        }
    }
}
