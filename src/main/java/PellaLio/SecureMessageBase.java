package PellaLio;

/**
 * An HTTP/2 frame: 24-bit body length, type, flags, stream id and body.
 */
class SecureMessageBase {
    private int type;
    private int flags;
    private int streamId;
    private byte[] body = new byte[0];

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getBodyLength() {
        return body.length;
    }

    public byte[] encode() {
        MessageBuffer buf = new MessageBuffer();
        buf.writeByte(body.length >> 16);
        buf.writeByte(body.length >> 8);
        buf.writeByte(body.length);
        buf.writeByte(type);
        buf.writeByte(flags);
        buf.writeInt(streamId);
        buf.writeBytes(body);
        return buf.toByteArray();
    }

    public void decode(byte[] data) {
        MessageBuffer buf = new MessageBuffer(data);
        int length = buf.readByte() << 16 | buf.readByte() << 8 | buf.readByte();
        type = buf.readByte();
        flags = buf.readByte();
        streamId = buf.readInt() & 0x7FFFFFFF;
        body = buf.readBytes(length);
    }
}
