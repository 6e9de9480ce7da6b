package PellaLio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The project's small ASN.1 encoder: DER values, BER containers of indefinite length and a split mark.
 */
class BerEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** Offset where streamed content goes (marked by EmptyDataContent), -1 when none. */
    int splitOffset = -1;

    byte[] toByteArray() {
        return out.toByteArray();
    }

    BerEncoder write(byte[] bytes) {
        out.writeBytes(bytes);
        return this;
    }

    /** Writes a length: short form below 128, else 0x80 | count and the count bytes. */
    BerEncoder length(int length) {
        int count = length < 128 ? 0 : (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
        if (count > 0)
            out.write(0x80 | count);
        for (int i = Math.max(count - 1, 0); i >= 0; i--)
            out.write(length >>> (8 * i));
        return this;
    }

    BerEncoder definite(int tag, byte[] value) {
        out.write(tag);
        return length(value.length).write(value);
    }

    BerEncoder wrap(int tag, BerEncoder content) {
        return definite(tag, content.toByteArray());
    }

    /** Opens a constructed value of indefinite length; end() closes it. */
    BerEncoder open(int tag) {
        return write(new byte[] {(byte) tag, (byte) 0x80});
    }

    BerEncoder end() {
        return write(new byte[2]);
    }

    BerEncoder integer(BigInteger value) {
        return definite(0x02, value.toByteArray());
    }

    BerEncoder nullValue() {
        return definite(0x05, new byte[0]);
    }

    BerEncoder oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
            for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift >= 0; shift -= 7)
                body.write((int) (arc >>> shift) & 0x7F | (shift > 0 ? 0x80 : 0));
        }
        return definite(0x06, body.toByteArray());
    }

    /** The elements of a SET OF, joined in DER order. */
    static byte[] sorted(List<byte[]> elements) {
        List<byte[]> sorted = new ArrayList<>(elements);
        sorted.sort(Arrays::compareUnsigned);
        BerEncoder body = new BerEncoder();
        sorted.forEach(body::write);
        return body.toByteArray();
    }

    /** An ASN.1 value that writes itself; an optional one is left out when not present. */
    abstract static class Node {
        boolean present = true;

        void setPresent(boolean present) {
            this.present = present;
        }

        abstract void encode(BerEncoder out);

        byte[] toDer() {
            BerEncoder e = new BerEncoder();
            encode(e);
            return e.toByteArray();
        }
    }

    /** An OBJECT IDENTIFIER held as dotted text, or an INTEGER. */
    static class Value<T> extends Node {
        T value;

        void encode(BerEncoder out) {
            if (value instanceof Integer)
                out.integer(BigInteger.valueOf((Integer) value));
            else
                out.oid((String) value);
        }
    }

    /** A [n] EXPLICIT value, of indefinite length so that streamed content can sit inside it. */
    static class Explicit extends Node {
        private final int tag;
        Node value;

        Explicit(int tag) {
            this.tag = tag;
        }

        void encode(BerEncoder out) {
            value.encode(out.open(tag));
            out.end();
        }
    }

    static class SetOf<T extends Node> extends Node {
        final List<T> items = new ArrayList<>();

        void add(T item) {
            items.add(item);
        }

        void encode(BerEncoder out) {
            out.definite(0x31, sorted(items.stream().map(Node::toDer).toList()));
        }
    }
}
