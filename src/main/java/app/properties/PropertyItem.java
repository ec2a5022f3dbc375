package app.properties;

/**
 * One row of the properties dialog: a name and its value.
 */
public class PropertyItem {
    /**
     * Both fields stay null until they are set.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
