/*
 * Streams data through a small state machine that drops a leading CMS begin marker and the end
 * marker that follows the payload, and exposes the bytes between them. consume is called once per
 * incoming chunk. When it returns true, the caller reads the slice from getOutBytes, getOutOffset
 * and getOutLength. That slice may point into the caller's own array, so it has to be used before
 * the next call. The GrowableBytes buffer holds a partial begin marker across calls, and later a
 * candidate end marker with its trailing bytes. takeBufferedBytes is called at end of input to
 * return bytes held during the begin search, and it checks that a payload closed with the end
 * marker.
 */
package PellaLio;

/**
 * Strips the PEM CMS begin and end markers from streamed data.
 * Buffers incomplete markers and exposes the data between them in chunks.
 */
class PemCmsDecoder {
    public static final byte[] BEGIN_MARKER = ByteTools.fromString("-----BEGIN CMS-----");
    public static final byte[] END_MARKER = ByteTools.fromString("-----END CMS-----");

    /**
     * Stays true until enough bytes have been compared with BEGIN_MARKER, then turns false whether
     * or not they matched.
     */
    private boolean searchingBegin = true;
    /**
     * Becomes true once the full begin marker has been seen. From then on, chunks are scanned for
     * the end marker.
     */
    private boolean inPayload = false;
    /**
     * Output slice for the last consume call. It is either the caller's array, a buffer copy or
     * Engine.emptyBytes.
     */
    private byte[] outBytes = null;
    private int outOffset = 0;
    private int outLength = 0;
    /**
     * While searching, holds at most BEGIN_MARKER.length bytes. Inside a payload, it holds the
     * end-marker candidate, which is cut back to END_MARKER.length after its trailing whitespace
     * is checked.
     */
    private GrowableBytes buffer = new GrowableBytes();

    public byte[] getOutBytes() {
        return outBytes;
    }

    public int getOutOffset() {
        return outOffset;
    }

    public int getOutLength() {
        return outLength;
    }

    public boolean isInPayload() {
        return inPayload;
    }

    /**
     * Returns buffered bytes collected while waiting for a marker, or null if nothing is buffered.
     */
    public byte[] takeBufferedBytes() {
        // At end of input inside a payload, the held bytes must match END_MARKER. Otherwise the
        // data is rejected.
        if (inPayload && !GrowableBytes.matches(buffer.getBytes(), END_MARKER))
            throw new CodecException(10000, "Invalid PEM data.");

        // Bytes are returned only while the begin search is still open, which happens when the
        // input ended part way through a matching prefix such as only the first eight marker
        // characters.
        if (!searchingBegin || inPayload || buffer.length() <= 0)
            return null;

        byte[] result = buffer.getBytes();
        // Emptying the buffer and closing the search make a second call return null.
        buffer.clear();
        inPayload = false;
        searchingBegin = false;
        return result;
    }

    /**
     * Returns true if a chunk was placed into the out* fields (it can be empty).
     */
    public boolean consume(byte[] bytes, int offset, int len) {
        boolean produced = false;
        if (searchingBegin) {
            // Copy only enough bytes to complete the marker. For example, with 7 bytes already
            // held, the 19-byte marker needs 12 more, so a 100-byte chunk gives copyLength 12.
            int copyLength = BEGIN_MARKER.length - buffer.length();
            if (len < copyLength) {
                copyLength = len;
            }

            buffer.append(bytes, offset, offset + copyLength);
            // Checks that the held bytes still agree with the start of BEGIN_MARKER.
            if (GrowableBytes.hasPrefix(BEGIN_MARKER, buffer.getBytes())) {
                // Partial match: an empty chunk is reported and the buffer is kept, so the next
                // call can complete the marker.
                if (buffer.length() != BEGIN_MARKER.length) {
                    // waiting for more data
                    outBytes = Engine.emptyBytes;
                    outLength = 0;
                    outOffset = 0;
                    return true;
                }
                // Full marker: everything in this chunk after the marker is payload and is exposed
                // in place from the caller's array.
                inPayload = true;
                searchingBegin = false;
                buffer.clear();
                offset += copyLength;
                len -= copyLength;
                outBytes = bytes;
                outOffset = offset;
                outLength = len;
                produced = true;
            }
            else {
                // The bytes are not a begin marker, so the search ends and the data is treated as
                // plain content.
                searchingBegin = false;
                if (copyLength == buffer.length()) {
                    // When nothing was held from earlier calls, no chunk is produced here.
                    produced = false;
                }
                else {
                    // Held bytes from earlier calls are joined with the rest of this chunk. For
                    // example, 7 held bytes, 12 copied bytes and 8 remaining bytes give a 27-byte
                    // output.
                    buffer.append(bytes, offset + copyLength, offset + len);
                    outBytes = buffer.getBytes();
                    outOffset = 0;
                    outLength = outBytes.length;
                    produced = true;
                }
            }
            // Cleared so the payload step starts with no end-marker candidate.
            buffer.clear();
        }

        if (inPayload) {
            // A non-empty buffer means the end marker began in an earlier chunk. Every later byte
            // belongs after it, so nothing more is output.
            if (buffer.length() > 0) {
                buffer.append(bytes, offset, offset + len);

                // bytes past the end marker may only be whitespace
                if (buffer.length() > END_MARKER.length) {
                    // Bytes after the first END_MARKER.length held bytes may only be space, tab,
                    // CR or LF. Any other byte rejects the data.
                    byte[] trailing = buffer.tail(END_MARKER.length);
                    for (int i = 0; i < trailing.length; i++) {
                        if (trailing[i] == ' ' || trailing[i] == '\t' || trailing[i] == '\r' || trailing[i] == '\n')
                            continue;
                        else
                            throw new CodecException(10000, "Invalid PEM data.");
                    }
                    // Cut back to the marker length, so the next check sees only newly arrived
                    // bytes past the marker.
                    buffer.truncate(END_MARKER.length);
                }

                outBytes = Engine.emptyBytes;
                outOffset = 0;
                outLength = 0;
                return true;
            }

            // search for end delimiter
            for (int i = Math.max(offset, offset + len - END_MARKER.length - 8); i < offset + len; i++) {
                if (bytes[i] == '-') {
                    // try to search end marker
                    buffer.append(bytes, i, offset + len);
                    // bytes past the end marker may only be whitespace
                    if (buffer.length() > END_MARKER.length) {
                        byte[] trailing = buffer.tail(END_MARKER.length);
                        for (int i1 = 0; i1 < trailing.length; i1++) {
                            if (trailing[i1] == ' ' || trailing[i1] == '\t' || trailing[i1] == '\r' || trailing[i1] == '\n')
                                continue;
                            else
                                throw new CodecException(10000, "Invalid PEM data.");
                        }
                        buffer.truncate(END_MARKER.length);
                    }

                    // return the data before the end marker
                    outBytes = bytes;
                    outOffset = offset;
                    // Bytes before the dash are payload. For example, a dash at 80 with offset 0
                    // gives 80 bytes.
                    outLength = i - offset;

                    return true;
                }
            }
        }
        return produced;
    }
}
