/*
 * Resolves string and color resources through the context from AppConfig.getInstance(), so callers
 * need no context of their own.
 */
package app.apps;

import androidx.core.content.ContextCompat;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

public class ResourceUtils {
  public static String getStringRes(int resId) {
    return AppConfig.getInstance().getString(resId);
  }

  public static int getColorCompat(int resId) {
    return ContextCompat.getColor(AppConfig.getInstance(), resId);
  }
}
