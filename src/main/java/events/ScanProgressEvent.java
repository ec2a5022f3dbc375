package events;

/**
 * Posted while the media categories are being counted, so the home screen refreshes its counts.
 */
public class ScanProgressEvent {
}
