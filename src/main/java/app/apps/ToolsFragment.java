package app.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cv.x.file.manager.fileexplorer.R;
import cv.x.file.manager.fileexplorer.activities.MainActivity;

/**
 * The tools hub: app manager, junk cleaner, process viewer, LAN (SMB) and Google Drive.
 */
public class ToolsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        MainActivity activity = (MainActivity) requireActivity();
        view.findViewById(R.id.back).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.tool_apps).setOnClickListener(v -> activity.presenter.openApps());
        view.findViewById(R.id.tool_cleaner).setOnClickListener(v -> activity.presenter.requestUsageAccess());
        view.findViewById(R.id.tool_process).setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ProcessViewerFragment())
                .addToBackStack(ProcessViewerFragment.class.getName())
                .commitAllowingStateLoss());
        view.findViewById(R.id.tool_lan).setOnClickListener(v -> activity.presenter.openFavorites());
        view.findViewById(R.id.tool_drive).setOnClickListener(v -> activity.presenter.openCloudLogin());
        return view;
    }
}
