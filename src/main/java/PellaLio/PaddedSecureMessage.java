/*
 * Encodes and decodes a message of type 5. Its body holds an optional pad-length byte, a 4-byte
 * promised stream id, a header block and then zero padding, and flag 8 marks that padding is
 * present. decode lets the base class split out the flags and body, then turns the header block
 * into header fields using the crypto context.
 */
package PellaLio;

import java.util.Vector;

class PaddedSecureMessage extends SecureMessageBase
{
    private int paddingLength = 0;
    private int promisedStreamId = 0;
    private byte[] headerBlock = null;
    private Vector headerFields = new Vector();
    private CryptoContext cryptoContext = null;

    public Vector getHeaderFields()
    {
        return headerFields;
    }

    public int getPromisedStreamId()
    {
        return promisedStreamId;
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
            // The flag is set only when padding is written, so decode knows to read the pad-length
            // byte first.
            setFlags(getFlags() | 8);
        }
        buf.writeInt(promisedStreamId);
        buf.writeBytes(headerBlock);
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
            // Removes the length byte and the padding from the count. For example, a 20-byte body
            // with pad 3 leaves 16 bytes, of which 4 are the stream id and 12 are the header
            // block.
            len = len - 1 - paddingLength;
        }
        promisedStreamId = buf.readInt();
        headerBlock = buf.readBytes(len - 4);
        headerFields = MessageCodec.decodeHeaderBlock(headerBlock, 0, headerBlock.length, cryptoContext);
    }
}
