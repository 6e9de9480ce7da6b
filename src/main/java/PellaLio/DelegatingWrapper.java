package PellaLio;

/**
 * Base of the wrappers: holds the wrapped object.
 */
class DelegatingWrapper implements WrappedObject {
    protected final WrappedObject delegate;

    public DelegatingWrapper(WrappedObject delegate) {
        this.delegate = delegate;
    }
}
