/*
 * Models an HTTP/3 HEADERS frame, type 1, whose payload is the encoded field section; toString
 * prints its length and bytes in hex.
 */
package PellaLio;

class Http3HeadersFrame extends Http3Frame {
	public Http3HeadersFrame() {
		this.type = 1L;
	}

	public byte[] getEncodedFieldSection() {
		return payload;
	}

	public void setEncodedFieldSection(byte[] data) {
		this.setPayload(data);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[Http3.Headers] " + "Length("
				+ this.payload.length + ")" + ", " + "EncodedFieldSection("
				+ ByteFormat.toHex(this.payload) + ")");
		return b.toString();
	}
}
