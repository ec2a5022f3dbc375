/*
 * Data holder for one premium perk: drawable resource id, title and subtitle text.
 */
package app.premium;

public class PerkItem {
    public String subtitle;
    public String title;
    public int iconRes;

    public PerkItem(int iconRes, String title, String subtitle){
        this.iconRes = iconRes;
        this.subtitle = subtitle;
        this.title = title;
    }
}
