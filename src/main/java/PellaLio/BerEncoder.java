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
        if (length < 128) {
            out.write(length);
            return this;
        }
        int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
        out.write(0x80 | count);
        for (int i = count - 1; i >= 0; i--)
            out.write(length >>> (8 * i));
        return this;
    }

    /** Writes tag, definite length and value. */
    BerEncoder definite(int tag, byte[] value) {
        out.write(tag);
        return length(value.length).write(value);
    }

    BerEncoder wrap(int tag, BerEncoder content) {
        return definite(tag, content.toByteArray());
    }

    /** Opens a constructed value of indefinite length; end() closes it. */
    BerEncoder open(int tag) {
        out.write(tag);
        out.write(0x80);
        return this;
    }

    BerEncoder end() {
        out.write(0);
        out.write(0);
        return this;
    }

    void markSplit() {
        splitOffset = out.size();
    }

    BerEncoder integer(BigInteger value) {
        return definite(0x02, value.toByteArray());
    }

    BerEncoder nullValue() {
        return definite(0x05, new byte[0]);
    }

    BerEncoder oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        BerEncoder body = new BerEncoder();
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
            for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7)
                body.out.write((int) (arc >>> shift) & 0x7F | 0x80);
            body.out.write((int) arc & 0x7F);
        }
        return wrap(0x06, body);
    }

    /** Writes a SET OF with its elements in DER order. */
    BerEncoder setOf(int tag, List<byte[]> elements) {
        return definite(tag, sorted(elements));
    }

    /** The elements of a SET OF, joined in DER order. */
    static byte[] sorted(List<byte[]> elements) {
        List<byte[]> sorted = new ArrayList<>(elements);
        sorted.sort(Arrays::compareUnsigned);
        BerEncoder body = new BerEncoder();
        sorted.forEach(body::write);
        return body.toByteArray();
    }

    /** An ASN.1 value that writes itself. */
    abstract static class Node {
        private boolean present = true;

        void setPresent(boolean present) {
            this.present = present;
        }

        boolean isPresent() {
            return present;
        }

        abstract void encode(BerEncoder out);

        byte[] toDer() {
            BerEncoder e = new BerEncoder();
            encode(e);
            return e.toByteArray();
        }
    }

    static class Oid extends Node {
        String value;

        void encode(BerEncoder out) {
            out.oid(value);
        }
    }

    static class Int extends Node {
        int value;

        void encode(BerEncoder out) {
            out.integer(BigInteger.valueOf(value));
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
            out.open(tag);
            value.encode(out);
            out.end();
        }
    }

    static class SetOf<T extends Node> extends Node {
        final List<T> items = new ArrayList<>();

        void add(T item) {
            items.add(item);
        }

        void encode(BerEncoder out) {
            out.setOf(0x31, items.stream().map(Node::toDer).toList());
        }
    }
}
