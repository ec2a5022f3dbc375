package app.behavior;

import java.util.Objects;

import app.storage.StorageType;

/**
 * One row of the es_behavior table: a setting of one type for a storage, or for one path in it
 * (a null path is the storage default). The secondary value is stored as the row's attribute.
 */
public class Behavior {
    /**
     * Together with the storage type and path, this field identifies a row; see equals.
     */
    private final BehaviorType behaviorType;
    private final StorageType storageType;
    /**
     * Path takes part in equals and hashCode, so changing it while the object is in a hash set or
     * map key breaks lookups.
     */
    private String path;
    private String value;
    private String attribute;

    public Behavior(BehaviorType behaviorType, StorageType storageType) {
        this.behaviorType = behaviorType;
        this.storageType = storageType;
    }

    public BehaviorType getBehaviorType() {
        return behaviorType;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public String getPath() {
        return path;
    }

    public Behavior setPath(String path) {
        this.path = path;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Behavior setValue(String value) {
        this.value = value;
        return this;
    }

    public String getAttribute() {
        return attribute;
    }

    public Behavior setAttribute(String attribute) {
        this.attribute = attribute;
        return this;
    }

    /**
     * Same field as the attribute: setSecondaryValue and setAttribute write one value.
     */
    public String getSecondaryValue() {
        return attribute;
    }

    public Behavior setSecondaryValue(String secondaryValue) {
        return setAttribute(secondaryValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Behavior)) return false;
        Behavior that = (Behavior) o;
        // Value and attribute are ignored, so two rows for the same type, storage and path are
        // equal even with different settings.
        return behaviorType == that.behaviorType && storageType == that.storageType && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(behaviorType, storageType, path);
    }
}
