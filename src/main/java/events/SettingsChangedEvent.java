package events;

/** Posted (sticky) when a setting that changes how lists are drawn has changed. */
public class SettingsChangedEvent {
    /**
     * Each flag names one setting that changed; more than one can be set.
     */
    public boolean hiddenChanged;
    public boolean dividersChanged;
    public boolean iconsChanged;
}
