package app.smb;

/**
 * Paths on a share: relative to the share root, "/" as the separator, "" for the root itself; a
 * listing's "." and ".." are not paths on the share.
 */
public class SmbPathValidator {

    public static boolean isValid(String path) {
        // "" passes, because it is the share root.
        return path != null && !path.startsWith("/") && !path.endsWith("/") && !path.contains("//")
                && !path.contains("\\") && !path.equals(".") && !path.equals("..");
    }

    /** A joined path in the share form: no leading or trailing separators, "/" between names. */
    public static String normalize(String path) {
        // Backslashes become "/" before runs are collapsed, so mixed separators merge. For
        // example, "\a//b/" becomes "/a/b/" and then "a/b".
        String normalized = path.replace("\\", "/").replaceAll("/+", "/");
        while (normalized.startsWith("/")) normalized = normalized.substring(1);
        while (normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
        return normalized;
    }
}
