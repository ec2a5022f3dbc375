package app.events;

/**
 * Posted when the user answers "no" on the exit dialog and stays in the app.
 */
public class ExitCancelledEvent {
}
