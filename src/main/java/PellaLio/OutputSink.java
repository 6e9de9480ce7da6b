/*
 * Entry destination addressed by index: opens streams, writes byte ranges, records sizes and
 * reports whether an entry exists.
 */
package PellaLio;

import java.io.OutputStream;

interface OutputSink extends BaseSink {
	OutputStream openOutputStream(int index, boolean append);

	void write(int index, byte[] data, int offset, int length);

	void setEntrySize(int index, int size);

	boolean hasEntry(int index);
}
