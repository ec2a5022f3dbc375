package onboarding;

/**
 * One intro page: a small icon, a picture, a title and a text.
 */
public class OnboardingPage {

    /**
     * Drawable resource ids; title and text are already resolved strings.
     */
    public final int iconRes;
    public final int imageRes;
    public final String title;
    public final String text;

    public OnboardingPage(int iconRes, int imageRes, String title, String text) {
        this.iconRes = iconRes;
        this.imageRes = imageRes;
        this.title = title;
        this.text = text;
    }
}
