package events;

/**
 * Posted when the Pro purchase has gone through.
 */
public class PremiumPurchasedEvent {
}
