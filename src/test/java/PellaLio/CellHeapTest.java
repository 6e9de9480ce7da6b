package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CellHeapTest {
    private static final int CELL = 12;

    private static CellHeap heap() {
        CellHeap heap = new CellHeap(new HostContext());
        heap.setSizeMegabytes(1);
        heap.initCursors();
        return heap;
    }

    private static void write(BufferCursor run, int cells, int mark) {
        for (int n = 0; n < cells; n++) {
            run.buffer.writeInt(run.offset + n * CELL, mark + n);
        }
    }

    private static void check(BufferCursor run, int cells, int mark) {
        for (int n = 0; n < cells; n++) {
            assertEquals(mark + n, run.buffer.readInt(run.offset + n * CELL));
        }
    }

    /** Uses up the space between freeCursor and endCursor, so allocateSlot has to borrow. */
    private static void drain(CellHeap heap) {
        while (heap.endCursor.position() - heap.freeCursor.position() >= 128 * CELL) {
            write(heap.allocateSlot(128), 1, 7);
        }
        while (heap.endCursor.position() != heap.freeCursor.position()) {
            write(heap.allocateMinimal(), 1, 7);
        }
    }

    @Test
    void runsAreTakenMovedFreedAndNeverOverlap() {
        CellHeap heap = heap();
        assertEquals(0, heap.unusedBytes());
        BufferCursor a = heap.allocateSlot(2);
        BufferCursor b = heap.allocateSlot(5);
        BufferCursor m = heap.allocateMinimal();
        write(a, 2, 100);
        write(b, 6, 200);
        write(m, 1, 300);
        assertEquals((2 + 6 + 1) * CELL, heap.unusedBytes());

        BufferCursor a3 = heap.growByOne(a, 2);
        check(a3, 2, 100);
        assertEquals((3 + 6 + 1) * CELL, heap.unusedBytes());
        // a's old 2 cells are free: b shrinks into them
        BufferCursor b2 = heap.exchangeSlots(b, 6, 2);
        assertEquals(a.offset, b2.offset);
        check(b2, 2, 200);
        assertEquals((3 + 2 + 1) * CELL, heap.unusedBytes());

        BufferCursor e = heap.allocateSlot(2);
        heap.releaseToSlot(e, 2);
        BufferCursor moved = heap.relocate(b2, 2);
        assertEquals(e.offset, moved.offset);
        check(moved, 2, 200);
        check(a3, 2, 100);
        assertEquals((3 + 2 + 1) * CELL, heap.unusedBytes());

        heap.releaseToSlot(a3, 3);
        heap.releaseToSlot(moved, 2);
        heap.releaseCell(m);
        assertEquals(0, heap.unusedBytes());
        // the free runs at lastCursor go back to the region below it
        heap.consolidateFreeCells();
        assertEquals(heap.freeCursor.position(), heap.lastCursor.position());
        assertEquals(0, heap.chains[2].count() + heap.chains[4].count());
        assertEquals(0, heap.unusedBytes());

        List<BufferCursor> runs = new ArrayList<>();
        for (BufferCursor r; (r = heap.allocateSlot(128)) != null; ) {
            write(r, 128, runs.size() * 1000);
            runs.add(r);
        }
        assertEquals(runs.size() * 128L * CELL, heap.unusedBytes());
        runs.sort((x, y) -> x.offset - y.offset);
        for (int n = 1; n < runs.size(); n++) {
            assertTrue(runs.get(n).offset - runs.get(n - 1).offset >= 128 * CELL);
        }
        for (BufferCursor r : runs) {
            check(r, 128, r.buffer.readInt(r.offset));
        }
        BufferCursor last = runs.get(0);
        heap.releaseToSlot(last, 128);
        assertEquals(last.offset, heap.allocateSlot(128).offset);
        assertNull(heap.allocateSlot(128));
    }

    @Test
    void borrowingRebuildsTheFreeListsFromAdjacentFreeRuns() {
        CellHeap heap = heap();
        BufferCursor p = heap.allocateSlot(128);
        BufferCursor q1 = heap.allocateSlot(2);
        BufferCursor q2 = heap.allocateSlot(3);
        BufferCursor guard = heap.allocateSlot(1);
        write(guard, 1, 500);
        drain(heap);
        long used = heap.unusedBytes();
        heap.releaseToSlot(p, 128);
        heap.releaseToSlot(q1, 2);
        heap.releaseToSlot(q2, 3);
        assertEquals(used - 133 * CELL, heap.unusedBytes());

        // 128 + 2 + 3 join into 133 cells, stored as 128 + 4 + 1
        BufferCursor four = heap.allocateSlot(4);
        assertEquals(p.offset + 128 * CELL, four.offset);
        assertEquals(8192, heap.rebuildCountdown);
        assertEquals(1, heap.chains[heap.slotCount - 1].count());
        assertEquals(1, heap.chains[0].count());
        assertEquals(0, heap.chains[1].count() + heap.chains[2].count());
        assertEquals(p.offset + 132 * CELL, heap.allocateMinimal().offset);
        assertEquals(p.offset, heap.allocateSlot(128).offset);
        assertEquals(used, heap.unusedBytes());
        check(guard, 1, 500);
    }

    @Test
    void aLargerRunIsSplitAndItsTailFreed() {
        CellHeap heap = heap();
        BufferCursor x = heap.allocateSlot(128);
        BufferCursor y = heap.allocateSlot(128);
        write(y, 128, 600);
        drain(heap);
        long used = heap.unusedBytes();

        // no 1-cell run is free: x is cut into 1 + 124 + 3
        heap.releaseToSlot(x, 128);
        assertEquals(x.offset, heap.allocateSlot(1).offset);
        assertEquals(used - 127 * CELL, heap.unusedBytes());
        assertEquals(x.offset + CELL, heap.allocateSlot(124).offset);
        assertEquals(x.offset + 125 * CELL, heap.allocateSlot(3).offset);
        assertEquals(used, heap.unusedBytes());

        // shrinking y to 10 cells with no 10-cell run free splits it in place: 10 + 116 + 2
        assertSame(y, heap.exchangeSlots(y, 128, 10));
        check(y, 10, 600);
        assertEquals(used - 118 * CELL, heap.unusedBytes());
        assertEquals(y.offset + 10 * CELL, heap.allocateSlot(116).offset);
        assertEquals(y.offset + 126 * CELL, heap.allocateSlot(2).offset);
        assertEquals(used, heap.unusedBytes());
    }
}
