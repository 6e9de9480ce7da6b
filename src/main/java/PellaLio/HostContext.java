package PellaLio;

/**
 * The owner of a CellHeap: hostCursor marks how far its own data has grown up from the heap's start.
 */
class HostContext {
    public BufferCursor hostCursor;
}
