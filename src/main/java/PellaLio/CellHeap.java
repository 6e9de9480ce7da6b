/*
 * Sub-allocates blocks of 12-byte entries from one PageBuffer, rounding each request of 1 to 128
 * cells up to one of 38 slot sizes and keeping released blocks in one CellChain per slot.
 * setSizeMegabytes allocates the buffer, and initCursors must follow it to lay out the cursors:
 * freeCursor climbs and endCursor falls inside the top region, while lastCursor falls toward
 * hostCursor below it. A request tries its slot's chain first, then the top region, then splitting
 * a larger free block, and last carving below lastCursor. rebuildFreeLists periodically merges
 * adjacent free blocks and spreads the runs back over the chains.
 */
package PellaLio;

/**
 * Manages the free cells of a page buffer, kept in chains by cell size.
 */
class CellHeap {
    // Constants
    public static int sizeA = 4;
    public static int sizeB = 4;
    public static int sizeC = 4;
    /**
     * (131 - 4 - 8 - 12) / 4 is 26 by integer division, so the last group has 26 slots and
     * slotCount is 38; 28 plus 25 steps of 4 ends at 128 cells.
     */
    public static int sizeD = ((131 - 1 * sizeA - 2 * sizeB - 3 * sizeC) / 4);
    // 3 ints per entry
    public static int entrySize = 12;
    // slot counts
    public static int slotCount = sizeA + sizeB + sizeC + sizeD;
    /**
     * Buffer size in bytes; zero means no buffer has been allocated.
     */
    private int size = 0;
    /**
     * Cell count of each slot, ascending; a block in slot s spans slotCounts[s] entries of 12
     * bytes.
     */
    public short[] slotCounts = new short[slotCount];
    /**
     * slotIndex[n - 1] is the smallest slot holding at least n cells, for n from 1 to 128.
     */
    public short[] slotIndex = new short[128];
    public PageBuffer buffer;

    private HostContext parent;
    /**
     * Counts down the carvings below lastCursor that remain before borrowChunk rebuilds the free
     * lists.
     */
    public long rebuildCountdown;
    public BufferCursor firstCursor;
    public BufferCursor lastCursor;
    public BufferCursor freeCursor;
    public BufferCursor endCursor;
    public CellChain[] chains = new CellChain[slotCount];

    public CellHeap(HostContext parent) {
        this.parent = parent;
        // The groups step by 1, 2, 3 and 4 cells: 1..4, 6..12, 15..24, 28..128.
        int[] groups = {sizeA, sizeB, sizeC, sizeD};
        for (int g = 0, slot = 0, cells = 0; g < groups.length; g++) {
            for (int n = 0; n < groups[g]; n++) {
                slotCounts[slot++] = (short) (cells += g + 1);
            }
        }
        // One step per n suffices because at n - 1 the slot already held n - 1 or more cells. For
        // n = 5 the slot moves from 3 (4 cells) to 4 (6 cells), and for n = 6 it stays at 4.
        for (int n = 1, slot = 0; n <= slotIndex.length; n++) {
            if (slotCounts[slot] < n) {
                slot++;
            }
            slotIndex[n - 1] = (short) slot;
        }
    }

    // Methods
    private void reset() {
        // The buffer is dropped only when one was sized; chains and cursors keep their old values
        // until initCursors runs again.
        if (size > 0) {
            size = 0;
            if (buffer != null) {
                buffer = null;
            }
        }
    }

    private long slotBytes(int cells) {
        // Converts a cell count to bytes at 12 per cell, so the 128-cell maximum is 1536 bytes;
        // the mask reads the int product as unsigned.
        return ((long) (cells * entrySize)) & 0xFFFFFFFFL;
    }

    /**
     * Keeps the first slotCounts[slot] cells of the block at splitTarget and releases the rest of
     * its slotCounts[origin] cells. A remainder with no exact slot goes out as two pieces: keeping
     * 2 of 15 cells leaves 13, released as 12 plus 1. The second piece always fits exactly,
     * because neighbouring slot sizes differ by at most 4 and slots 0 to 3 cover 1 to 4 cells.
     */
    private void splitFreeBlock(BufferCursor splitTarget, int origin, int slot) {
        int free = slotCounts[origin] - slotCounts[slot];
        BufferCursor fragment = splitTarget.duplicate();
        fragment.setPosition((int) (splitTarget.position() + slotBytes(slotCounts[slot])));
        int head;
        if (slotCounts[head = slotIndex[free - 1]] == free) {
            chains[head].push(fragment, free);
            return;
        }
        int released = slotCounts[--head];
        chains[head].push(fragment, released);
        fragment.advance((int) slotBytes(released));
        free -= released;
        chains[slotIndex[free - 1]].push(fragment, free);
    }

    public long unusedBytes() {
        // total size minus the cursor regions and the cells held in the free chains
        long bytes = size - (endCursor.offset - freeCursor.offset) - (lastCursor.offset - parent.hostCursor.offset);
        for (int n = 0; n < slotCount; n++) {
            bytes -= ((entrySize * slotCounts[n]) * chains[n].count());
        }
        return bytes;
    }

    private void rebuildFreeLists() {
        CellSpan currentSpan = buffer.span();
        // wipe out all of linked list
        if (freeCursor.position() != endCursor.position()) {
            freeCursor.fill('\0');
        }

        // rebuild chains from free cells
        CellSpan tail = new CellSpan(currentSpan.buffer, currentSpan.offset);
        tail.link(null);
        for (int n = 0; n < slotCount; n++) {
            while (chains[n].hasCell()) {
                CellSpan next = BufferCursor.spanOf(chains[n].takeCell());
                // skip cells emptied by an earlier merge
                if (next.length() == 0)
                    continue;
                int pos = next.offset;

                // merge all following free cells together.
                while (true) {
                    // A neighbour begins right after this block's cells; each free one is absorbed
                    // and its length zeroed, so the length check skips it when its own chain entry
                    // is drained later.
                    int neighbourPos = (int) (pos + (next.length() * entrySize));
                    CellSpan neighbour = new CellSpan(next.buffer, neighbourPos);
                    if ((neighbour.readShort() & 0xFFFFL) == CellSpan.FREE) {
                        next.setLength(next.length() + neighbour.length());
                        // now wipe out old free cell header
                        neighbour.setLength(0L);
                        continue;
                    }
                    break;
                }
                tail.append(next);
                tail = new CellSpan(next.buffer, next.offset);
            }
        }
        // Runs longer than 128 cells are cut into 128-cell pieces for the last chain; a leftover
        // matching no slot is split into the next smaller slot plus a remainder below 4 cells. For
        // 13 cells, slot 8 holds 15, so 12 cells go to slot 7 and the 1 past them to slot 0.
        while (currentSpan.hasMore()) {
            CellSpan run = BufferCursor.spanOf(currentSpan.takeCursor());
            int cellLength = (int) run.length();
            if (cellLength == 0)
                continue;
            int slot;
            while (cellLength > 128) {
                chains[slotCount - 1].push(CellSpan.cursorOf(run), 128);
                cellLength -= 128;
                run = new CellSpan(run.buffer, run.skip(128));
            }
            if (slotCounts[slot = slotIndex[cellLength - 1]] == cellLength) {
                chains[slot].push(CellChain.cursorOf(run), slotCounts[slot]);
                continue;
            }
            // put the rest back in the available cells
            int remainder = cellLength - slotCounts[--slot];
            CellSpan excess = new CellSpan(run.buffer, run.offset);

            excess.skip(cellLength - remainder);
            chains[slotIndex[remainder - 1]].push(CellChain.cursorOf(excess), remainder);

            // and put the head part in the lower slot
            chains[slot].push(CellChain.cursorOf(run), slotCounts[slot]);
        }
        // The next 8192 carvings below lastCursor in borrowChunk pass before another rebuild.
        rebuildCountdown = 8192;
    }

    public void initCursors() {
        for (int i = 0; i < chains.length; i++) {
            chains[i] = new CellChain();
        }
        parent.hostCursor = firstCursor.duplicate();
        endCursor = new BufferCursor(buffer, firstCursor.position() + size);
        // Seven eighths of the buffer, rounded down to whole entries, lies between lastCursor and
        // endCursor: for 1 MB, 1048576 / 8 / 12 = 10922, times 7 is 76454 entries or 917448 bytes.
        int lastRegionBytes = entrySize * (size / 8 / entrySize * 7);
        lastCursor = new BufferCursor(buffer, endCursor.position() - lastRegionBytes);
        freeCursor = lastCursor.duplicate();
        // Zero makes the first borrowChunk call rebuild the free lists.
        rebuildCountdown = 0;
    }

    public boolean setSizeMegabytes(int size) {
        // Shifting by 20 turns megabytes into bytes, so 1 gives 1048576.
        size = size << 20;
        // Determine if resizing cell heap
        if (this.size == size) {
            return true;
        }
        reset();
        buffer = new PageBuffer(size);
        firstCursor = new BufferCursor(buffer, PageBuffer.startOffset);
        this.size = size;
        return true;
    }

    /**
     * Serves a slot once its chain and the top region have failed: it rebuilds the lists when the
     * countdown is zero, then splits the first larger free block, and last carves downward from
     * lastCursor. Carving needs strictly more than the request's bytes between hostCursor and
     * lastCursor, otherwise null is returned.
     */
    private BufferCursor borrowChunk(int index) {
        int origin = index;
        if (rebuildCountdown == 0) {

            rebuildFreeLists();

            if (chains[index].hasCell()) {
                return chains[index].takeCell();
            }
        }

        // look for the next higher size cell
        while (++index != slotCount) {
            if (!chains[index].hasCell())
                continue;

            BufferCursor splitTarget = chains[index].takeCell();
            splitFreeBlock(splitTarget, index, origin);
            return splitTarget;
        }

        // no larger cell is free: take the space below the last cursor
        rebuildCountdown -= 1;
        int bytes = (int) slotBytes(slotCounts[origin]);
        if (lastCursor.position() - parent.hostCursor.position() > bytes) {
            lastCursor.advance(-bytes);
            return lastCursor.duplicate();
        }
        return null;
    }

    /**
     * size is a cell count from 1 to 128 and is rounded up to its slot, so 5 cells take slot 4 and
     * 72 bytes. Without a chained cell it bumps freeCursor upward, undoing the bump and falling
     * back to borrowChunk when it would pass endCursor; the result may be null.
     */
    public BufferCursor allocateSlot(int size) {
        short hiSlot = slotIndex[size - 1];
        // check if there is an appropriate cell in the slot
        if (chains[hiSlot].hasCell()) {
            return chains[hiSlot].takeCell();
        } else {
            BufferCursor c = freeCursor.duplicate();
            freeCursor.advance((int) slotBytes(slotCounts[hiSlot]));
            if (freeCursor.position() > endCursor.position()) {
                freeCursor.advance((int) -slotBytes(slotCounts[hiSlot]));
                return borrowChunk(hiSlot);
            }
            return c;
        }
    }

    /// <summary>
    /// Allocates the smallest available segment
    /// </summary>
    /// <returns>An allocated segment or null if none</returns> 
    public BufferCursor allocateMinimal() {
        // endCursor moves down one 12-byte entry at a time toward freeCursor, so single cells and
        // slot blocks share the top region from opposite ends.
        if (endCursor.position() != freeCursor.position()) {
            endCursor.advance(-entrySize);
            return endCursor.duplicate();
        } else {
            if (chains[0].hasCell()) {
                return chains[0].takeCell();
            } else {
                return borrowChunk(0);
            }
        }
    }

    /**
     * Copies size 12-byte entries from source to target within source's buffer. size must be at
     * least 1, because the do-while loop runs at least once before it counts down.
     */
    private void copyCells(BufferCursor target, BufferCursor source, int size) {
        // copy data to cell
        PageBuffer data = source.buffer;
        int targetOffset = target.offset;
        int sourceOffset = source.offset;
        do {
            data.writeInt(targetOffset + 0, data.readInt(sourceOffset + 0));
            data.writeInt(targetOffset + 4, data.readInt(sourceOffset + 4));
            data.writeInt(targetOffset + 8, data.readInt(sourceOffset + 8));
            targetOffset = targetOffset + entrySize;
            sourceOffset = sourceOffset + entrySize;
        } while (--size != 0);
    }

    /**
     * Returns cb itself when size + 1 cells still fit its slot, as 5 to 6 in the 6-cell slot.
     * Otherwise it copies size entries into a block for size + 1 and releases cb under size; if no
     * block is found it returns null without releasing cb. size must be below 128 because
     * slotIndex[size] is read.
     */
    public BufferCursor growByOne(BufferCursor cb, int size) {
        short slot = slotIndex[size - 1];
        if (slot == slotIndex[size - 1 + 1]) {
            return cb;
        }
        BufferCursor cs = allocateSlot(size + 1);
        if (cs != null) {
            copyCells(cs, cb, size);
            chains[slot].push(cb, size);
        }
        return cs;
    }

    /**
     * Moves a block from the slot for oldSize cells to the slot for newSize cells. It copies to a
     * free cell when one exists, and otherwise splits cb in place.
     */
    public BufferCursor exchangeSlots(BufferCursor cb, int oldSize, int newSize) {
        short origin = slotIndex[oldSize - 1];
        short slot = slotIndex[newSize - 1];
        if (origin == slot) {
            return cb;
        }

        // A chained cell of the new slot receives newSize entries, and the old block is released
        // with its slot's full cell count.
        if (chains[slot].hasCell()) {
            BufferCursor moved = chains[slot].takeCell();
            copyCells(moved, cb, newSize);
            chains[origin].push(cb, slotCounts[origin]);
            return moved;
        } else {
            // In place, cb keeps its first slotCounts[slot] cells and the rest goes back to the
            // chains.
            splitFreeBlock(cb, origin, slot);
        }
        return cb;
    }

    public void releaseToSlot(BufferCursor start, int size) {
        short slot = slotIndex[size - 1];
        // The block is chained under its slot's full count, so releasing 5 cells records 6.
        chains[slot].push(start, slotCounts[slot]);
    }


    /// <summary>
    /// Release the cell.
    /// </summary>
    /// <param name="cursor">The cursor to release.</param>
    public void releaseCell(BufferCursor cursor) {
        // A cell lying exactly at lastCursor is not chained: its first int is set to all ones and
        // lastCursor moves up one entry, shrinking the carved area instead.
        if (cursor.offset != lastCursor.offset) {
            chains[0].push(cursor, 1);
        } else {
            cursor.buffer.writeInt(cursor.offset, 0xFFFFFFFFL);
            lastCursor.advance(entrySize);
        }
    }

    public void consolidateFreeCells() {
        int reclaimed[] = new int[slotCount];
        // Walks upward from lastCursor while the block there shows 0xFFFF in the low 16 bits of
        // its chain count, moving lastCursor past each such run, zeroing its header and counting
        // it per slot.
        while (true) {
            CellChain parentChain;
            if ((0xFFFFL & (parentChain = BufferCursor.chainOf(lastCursor.duplicate())).count()) !=
                    0xFFFF) {
                break;
            }
            CellSpan run = BufferCursor.spanOf(CellChain.headCursorOf(parentChain));
            CellSpan runEnd = new CellSpan(run.buffer, run.offset);
            runEnd.skip((int) runEnd.length());
            lastCursor.setPosition(runEnd.offset);
            reclaimed[slotIndex[(int) (run.length() - 1)]] += 1;
            run.setHeader(0L);
        }
        // The blocks whose headers were zeroed are then unlinked: each chain is walked, and
        // entries whose next element reports a zero count are removed until that slot's tally is
        // used up.
        for (int n = 0; n < slotCount; n++) {
            CellChain c = chains[n];
            while (reclaimed[n] != 0) {
                while (c.next().count() == 0) {
                    c.unlink();
                    chains[n].setCount(chains[n].count() - 1);
                    reclaimed[n] -= 1;
                    if (reclaimed[n] == 0) {
                        break;
                    }
                }
                c = c.next();
            }
        }
    }

    public BufferCursor relocate(BufferCursor cb, int size) {
        short slot = slotIndex[size - 1];
        // cb stays where it is when it lies more than 16384 bytes past lastCursor or past the
        // first block of its slot's chain; otherwise its size entries move into that block.
        if (cb.offset > lastCursor.offset + 16384 || cb.offset > chains[slot].next().offset) {
            return cb;
        }

        BufferCursor moved = chains[slot].takeCell();
        // copy data to cell
        copyCells(moved, cb, size);

        short len = slotCounts[slot];
        // The old block is chained or, when it sits at lastCursor, absorbed by moving lastCursor
        // up by the slot's bytes.
        if (cb.offset != lastCursor.offset) {
            chains[slot].push(cb, len);
        } else {
            lastCursor.advance((int) slotBytes(len));
        }
        return moved;
    }
}
