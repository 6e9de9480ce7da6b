package PellaLio;

/**
 * A run of free cells, seen at its first cell: a header int whose low short is 0xFFFF while the
 * run is free, the run's length in cells, and the offset of the next run in its list (0 for none).
 */
class CellSpan {
    static final int FREE = 0xFFFF;
    static final int LENGTH = 4;
    static final int LINK = 8;

    public PageBuffer buffer;
    public int offset;

    public CellSpan(PageBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public long length() {
        return buffer.readInt(offset + LENGTH);
    }

    public void setLength(long cells) {
        buffer.writeInt(offset + LENGTH, cells);
    }

    /** The header's low short, which little-endian is the cell's first two bytes. */
    public short readShort() {
        return (short) buffer.readInt(offset);
    }

    public void setHeader(long header) {
        buffer.writeInt(offset, header);
    }

    /** Moves past the given number of cells and answers the new offset. */
    public int skip(int cells) {
        return offset += cells * CellHeap.entrySize;
    }

    public void link(CellSpan next) {
        buffer.writeInt(offset + LINK, next == null ? 0 : next.offset);
    }

    /** Links the run in right after this one. */
    public void append(CellSpan run) {
        buffer.writeInt(run.offset + LINK, buffer.readInt(offset + LINK));
        link(run);
    }

    public boolean hasMore() {
        return buffer.readInt(offset + LINK) != 0;
    }

    /** Unlinks the run after this one and answers it. */
    public BufferCursor takeCursor() {
        int run = buffer.readInt(offset + LINK);
        buffer.writeInt(offset + LINK, buffer.readInt(run + LINK));
        return new BufferCursor(buffer, run);
    }

    public static BufferCursor cursorOf(CellSpan span) {
        return new BufferCursor(span.buffer, span.offset);
    }
}
