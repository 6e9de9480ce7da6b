package PellaLio;

/**
 * The free runs of one slot, linked through their first cells (see CellSpan). new CellChain() is a
 * slot's head and keeps its count and first run itself; a chain made at a cursor is a run in a
 * list, whose count() is its header.
 */
class CellChain {
    public PageBuffer buffer;
    public int offset;
    private final boolean head;
    private long count;
    private int first;

    public CellChain() {
        head = true;
    }

    public CellChain(PageBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
        head = false;
    }

    public long count() {
        return head ? count : buffer.readInt(offset) & 0xFFFF;
    }

    public void setCount(long count) {
        if (head)
            this.count = count;
        else
            buffer.writeInt(offset, count);
    }

    private int link() {
        return head ? first : buffer.readInt(offset + CellSpan.LINK);
    }

    private void setLink(int run) {
        if (head)
            first = run;
        else
            buffer.writeInt(offset + CellSpan.LINK, run);
    }

    public boolean hasCell() {
        return link() != 0;
    }

    /** The next run; offset 0 when there is none. */
    public CellChain next() {
        return new CellChain(buffer, link());
    }

    /** Drops the next run from the list. */
    public void unlink() {
        setLink(next().link());
    }

    /** Marks the run at the cursor free with its length and puts it first in the list. */
    public void push(BufferCursor cell, int cells) {
        buffer = cell.buffer;
        CellSpan run = BufferCursor.spanOf(cell);
        run.setHeader(CellSpan.FREE);
        run.setLength(cells);
        buffer.writeInt(cell.offset + CellSpan.LINK, link());
        setLink(cell.offset);
        setCount(count() + 1);
    }

    public BufferCursor takeCell() {
        int run = link();
        setLink(buffer.readInt(run + CellSpan.LINK));
        setCount(count() - 1);
        return new BufferCursor(buffer, run);
    }

    public static BufferCursor cursorOf(CellSpan span) {
        return CellSpan.cursorOf(span);
    }

    public static BufferCursor headCursorOf(CellChain chain) {
        return new BufferCursor(chain.buffer, chain.offset);
    }
}
