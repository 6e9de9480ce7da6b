package PellaLio;

import java.util.Vector;

class PaddedSecureMessage extends SecureMessageBase
{
    private int paddingLength = 0;
    private int sequenceNumber = 0;
    private byte[] payload = null;
    private Vector pendingMessages = new Vector();
    private CryptoContext cryptoContext = null;

    public Vector getPendingMessages()
    {
        return pendingMessages;
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public boolean hasPaddingFlag()
    {
        return (getFlags() & 8) == 8;
    }

    public PaddedSecureMessage(CryptoContext ctx)
    {
        cryptoContext = ctx;
    }

    @Override
    public byte[] encode()
    {
        MessageBuffer buf = new MessageBuffer();
        if (paddingLength > 0)
        {
            buf.writeByte(paddingLength);
            setFlags(getFlags() | 8);
        }
        buf.writeInt(sequenceNumber);
        buf.writeBytes(payload);
        if (paddingLength > 0)
            buf.writeBytes(new byte[paddingLength]);
        setType(5);
        setBody(buf.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(byte[] data)
    {
        super.decode(data);
        MessageBuffer buf = new MessageBuffer(getBody());
        int len = getBodyLength();
        if ((getFlags() & 8) == 8)
        {
            paddingLength = buf.readByte() & 0xFF;
            len = len - 1 - paddingLength;
        }
        sequenceNumber = buf.readInt();
        payload = buf.readBytes(len - 4);
        pendingMessages = MessageCodec.decodeMessages(payload, 0, payload.length, cryptoContext);
    }
}
