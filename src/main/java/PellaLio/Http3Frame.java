package PellaLio;

/**
 * An HTTP/3 frame: its type and payload.
 */
class Http3Frame {
	protected long type;
	protected byte[] payload;

	public void setPayload(byte[] data) {
		this.payload = data;
	}
}
