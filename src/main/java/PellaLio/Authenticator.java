package PellaLio;

/** The authentication settings a connection applies to it. */
public class Authenticator {
    private PropertySet properties;

    public PropertySet getProperties() {
        return properties;
    }

    public void setProperties(PropertySet properties) {
        this.properties = properties;
    }
}
