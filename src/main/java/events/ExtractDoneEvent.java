package events;

/**
 * Posted when a service has changed files (extract, compress, delete), so file lists reload.
 */
public class ExtractDoneEvent {
}
