package PellaLio;

import java.util.Arrays;

/**
 * A position in a page buffer: where a run of cells starts.
 */
class BufferCursor {
    public PageBuffer buffer;
    public int offset;

    public BufferCursor(PageBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public BufferCursor duplicate() {
        return new BufferCursor(buffer, offset);
    }

    public int position() {
        return offset;
    }

    public void setPosition(int offset) {
        this.offset = offset;
    }

    public void advance(int bytes) {
        offset += bytes;
    }

    /** Sets every byte of the cell at the cursor, so its header no longer reads as free. */
    public void fill(char value) {
        Arrays.fill(buffer.bytes, offset, offset + CellHeap.entrySize, (byte) value);
    }

    public static CellSpan spanOf(BufferCursor cursor) {
        return new CellSpan(cursor.buffer, cursor.offset);
    }

    public static CellChain chainOf(BufferCursor cursor) {
        return new CellChain(cursor.buffer, cursor.offset);
    }
}
