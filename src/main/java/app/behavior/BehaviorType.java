package app.behavior;

/**
 * The kinds of per-storage or per-folder settings kept in the es_behavior table.
 */
public enum BehaviorType {
    /**
     * Each constant is one setting kind a Behavior row can carry.
     */
    SORTING,
    VIEW_MODES
}
