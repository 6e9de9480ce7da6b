/*
 * Immutable pair of a request descriptor and its value source, both assigned once and returned
 * unchanged.
 */
package PellaLio;

public final class ResolvedRequest
{
    private final RequestDescriptor descriptor;
    private final ValueSource value;

    public ResolvedRequest(RequestDescriptor descriptor, ValueSource value)
    {
        this.descriptor = descriptor;
        this.value = value;
    }

    public RequestDescriptor getDescriptor()
    {
        return this.descriptor;
    }

    public ValueSource getValue()
    {
        return this.value;
    }
}
