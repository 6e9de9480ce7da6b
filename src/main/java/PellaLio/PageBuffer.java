package PellaLio;

/**
 * The bytes a CellHeap hands out in cells, with little-endian ints read and written at byte offsets.
 */
class PageBuffer {
    /** Where the heap starts; the cell before it holds span()'s list, so a link to offset 0 means none. */
    public static int startOffset = 12;
    public byte[] bytes;

    public PageBuffer(int size) {
        // one spare cell past the heap's end, whose zero header a run ending there reads as in use
        bytes = new byte[startOffset + size + CellHeap.entrySize];
    }

    public int readInt(int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | bytes[offset + 3] << 24;
    }

    public void writeInt(int offset, long value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    /** The head of the list a rebuild of the free lists gathers its runs on. */
    public CellSpan span() {
        return new CellSpan(this, 0);
    }
}
