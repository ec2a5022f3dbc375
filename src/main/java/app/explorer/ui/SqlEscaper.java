package app.explorer.ui;

/**
 * Escapes the LIKE wildcards for a clause that ends with "escape '/'".
 */
public class SqlEscaper {

    public static String escapeLike(String value) {
        // '/' is doubled first; otherwise the slashes added before % and _ would be doubled too.
        // For example, "50%_a/b" becomes "50/%/_a//b".
        return value.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
