package app.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

/**
 * The tools hub: the app manager, the junk cleaner, the Google Drive sign-in and the running
 * operations (process viewer, added under the "openprocesses" tag that it looks itself up by).
 */
public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.es_tools_fragment, container, false);
        // requireActivity throws when the fragment is not attached. The host must be a
        // MainActivity or the cast throws.
        final MainActivity activity = (MainActivity) requireActivity();
        view.findViewById(R.id.iv).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.tool_apps).setOnClickListener(v -> activity.presenter.openApps());
        view.findViewById(R.id.tool_cleaner).setOnClickListener(v -> activity.presenter.requestUsageAccess());
        view.findViewById(R.id.tool_drive).setOnClickListener(v -> activity.presenter.openCloudLogin());
        // The process viewer replaces the content frame and goes on the back stack, so back
        // returns here.
        view.findViewById(R.id.tool_processes).setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ProcessViewerFragment(), "openprocesses")
                .addToBackStack(ProcessViewerFragment.class.getName())
                .commit());
        return view;
    }
}
