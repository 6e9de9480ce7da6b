package PellaLio;

/**
 * Wrapper that passes everything to the wrapped object.
 */
class ForwardingWrapper extends DelegatingWrapper {
    
    public ForwardingWrapper(WrappedObject delegate) {
        super(delegate);
    }
}
