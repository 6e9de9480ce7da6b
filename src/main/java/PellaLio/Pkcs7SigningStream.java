/*
 * Produces a PKCS #7 SignedData encoding of the source content as a stream, without holding the
 * whole content in memory. The constructor encodes the structure once with a zero-filled digest of
 * the right size and splits it into a header, which comes before the content, and a trailer, which
 * comes after it. Reads return the header first, then each chunk of the source wrapped as an OCTET
 * STRING. Once the source is exhausted, the structure is encoded again with the source's real
 * digest and that trailer is returned. The phase field drives this order: 0 header, 1 content, 3
 * trailer, 4 end.
 */
package PellaLio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Pkcs7SigningStream extends InputStream
{
    private InputSource source = null;
    private int digestType = 0;
    private int timestampVersion = 0;
    private boolean detached;
    private boolean includeCerts;
    private boolean includeSignedAttributes;
    private boolean includeCertChain;
    /**
     * Replaced by the constructor argument.
     */
    private String contentType = "1.2.840.113549.1.7.1";
    private boolean includeTimestamp = false;
    private byte[] header;
    private byte[] trailer;
    /**
     * bufferLength and readPos describe the current chunk in buffer; readPos reaching bufferLength
     * triggers the next fillBuffer.
     */
    private int bufferLength = 0;
    private byte[] buffer = null;
    private int readPos = 0;
    private int phase = 0;
    private Vector signers = null;
    private SigningLogger logger = null;

    Pkcs7SigningStream(InputSource source, boolean detached, boolean includeCerts, boolean includeCertChain,
                       int digestType, Vector signers, boolean includeSignedAttributes,
                       boolean includeTimestamp, int timestampVersion, String contentType, SigningLogger logger)
    {
        this.header = null;
        this.trailer = null;
        this.source = source;
        this.detached = detached;
        this.includeCerts = includeCerts;
        this.includeCertChain = includeCertChain;
        this.digestType = digestType;
        this.signers = signers;
        this.includeSignedAttributes = includeSignedAttributes;
        this.includeTimestamp = includeTimestamp;
        this.timestampVersion = timestampVersion;
        this.contentType = contentType;
        this.logger = logger;

        // Placeholder digest of the right size so the header can be encoded before the content is read
        byte[] digestValue = null;
        // Sizes per digest type: 1 gives 20 bytes, 2 gives 16, 3 gives 28, 4 gives 32, 5 gives 48
        // and 6 gives 64. Any other type leaves the digest null.
        if (digestType == 1)
            digestValue = new byte[20];
        else if (digestType == 2)
            digestValue = new byte[16];
        else if (digestType == 4)
            digestValue = new byte[32];
        else if (digestType == 5)
            digestValue = new byte[48];
        else if (digestType == 6)
            digestValue = new byte[64];
        else if (digestType == 3)
            digestValue = new byte[28];

        // header is still null here, so this is the first pass, which only fixes the header and a
        // provisional trailer.
        initSigner(digestValue);
    }

    @Override
    public int read() throws IOException
    {
        // fillBuffer leaves bufferLength at 0 only after phase 4, so an empty refill means the
        // trailer has been fully read.
        if (readPos >= bufferLength)
        {
            fillBuffer();
            if (bufferLength == 0) return -1;
        }
        return buffer[readPos++] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int totalRead = 0;
        while (totalRead < len)
        {
            if (readPos >= bufferLength)
            {
                fillBuffer();
            }
            // A refill that yields nothing ends the loop, and any bytes already copied are
            // returned.
            if (bufferLength <= 0) break;

            int toRead = Math.min(len - totalRead, bufferLength - readPos);
            System.arraycopy(buffer, readPos, b, off + totalRead, toRead);
            totalRead += toRead;
            readPos += toRead;
        }
        // Returns -1 only when nothing was read and bytes were requested; a request for 0 bytes
        // returns 0.
        return totalRead == 0 && len > 0 ? -1 : totalRead;
    }

    @Override
    public int available() throws IOException
    {
        // Counts the unread bytes in the current chunk plus what the source reports. Header and
        // trailer bytes not yet buffered are not included.
        int avail = bufferLength - readPos + source.available();
        return avail > 0 ? avail : 0;
    }

    @Override
    public void close() throws IOException
    {
        source.close();
    }

    private void fillBuffer() throws IOException
    {
        // Reset before the switch, so the default branch leaves an empty buffer, which the read
        // methods treat as end of stream.
        readPos = 0;
        bufferLength = 0;
        switch (phase)
        {
            case 0:
                buffer = ByteArrays.copyOf(header);
                bufferLength = buffer.length;
                phase = 1;
                break;

            case 1:
                // Content is read in chunks of up to 65536 bytes, each becoming its own OCTET
                // STRING.
                buffer = new byte[65536];
                bufferLength = source.read(buffer);
                if (bufferLength > 0)
                {
                    // Six spare bytes cover the tag, the length byte and up to four length octets.
                    // Only bufferLength plus headerLen bytes are used. For example, 65536 bytes
                    // need 0x83 followed by three octets, for a 5-byte header.
                    byte[] octetString = new byte[bufferLength + 6];
                    int headerLen = writeLengthPrefix(octetString, bufferLength);
                    System.arraycopy(buffer, 0, octetString, headerLen, bufferLength);
                    buffer = octetString;
                    bufferLength += headerLen;
                    break;
                }
                // If the source returns 0 or -1, there is no break, so control falls into case 3
                // in the same call and the trailer is produced straight away.
                phase = 3;

            case 3:
                byte[] finalDigest = null;
                // A digest type of 0 re-encodes with a null digest; otherwise the source supplies
                // the digest of everything it delivered.
                if (digestType != 0)
                    finalDigest = source.getDigest();
                // header is set by now, so this is the final pass. The header it rebuilds is never
                // emitted again; only the new trailer is used.
                initSigner(finalDigest);
                buffer = ByteArrays.copyOf(trailer);
                bufferLength = buffer.length;
                phase = 4;
                logSignEvent(logger, 1, "Signing complete", "INFO");
                break;

            default:
                break;
        }
    }

    private void initSigner(byte[] digestValue)
    {
        // The pass is known from whether header has been set: the constructor's call has none, and
        // the call at the end of the content has one.
        boolean finalPass = (header != null);
        SigningResult sr = buildSignedData(null, digestValue, detached, includeCerts,
                includeCertChain, digestType, signers, includeSignedAttributes,
                includeTimestamp, timestampVersion, contentType, finalPass, logger);
        header = ByteArrays.slice(sr.encoded, 0, sr.splitOffset);
        trailer = ByteArrays.slice(sr.encoded, sr.splitOffset, sr.encoded.length - sr.splitOffset);
    }

    private static SigningResult buildSignedData(byte[] content, byte[] contentDigest, boolean detached,
                                                 boolean includeCerts, boolean includeCertChain,
                                                 int digestType, Vector signers,
                                                 boolean includeSignedAttributes,
                                                 boolean includeTimestamp, int timestampVersion,
                                                 String contentType, boolean finalPass,
                                                 SigningLogger logger)
    {
        DigestAlgorithmId digestId = SignerFactory.getDigestAlgorithm(digestType);
        SignedDataContent signedData = new SignedDataContent();
        signedData.version.value = 1;
        signedData.digestAlgorithms.add(digestId);
        signedData.contentInfo.contentType.value = contentType;

        // The stream always passes null content, so the encoding holds an empty placeholder and
        // the real bytes are streamed between the header and the trailer.
        if (content == null)
            signedData.contentInfo.content.value = new EmptyDataContent();
        else
            signedData.contentInfo.content.value = new DataContent(content);
        signedData.contentInfo.content.setPresent(true);

        signedData.certificates.setPresent(includeCerts);
        // The hash algorithm is logged on the first pass and each signer's certificate on the
        // final pass, so each message appears once.
        if (!finalPass)
            logSignEvent(logger, 1, "Using signature hash algorithm: " + digestId.algorithm.value + " (" + AlgorithmNames.getName(digestId.algorithm.value) + ")", "SIGN");

        CertificateSet certSet = new CertificateSet();
        for (int i = 0; i < signers.size(); ++i)
        {
            SigningCertificate sc = (SigningCertificate) signers.get(i);
            if (finalPass)
                logSignEvent(logger, 1, "Signing with certificate \"" + CertificateNames.getCommonName(sc.getSubject()) + "\"", "SIGN");

            SignerInfo si = SignerFactory.getSignerInfo(sc);
            if (includeCerts)
                SignerFactory.addCertificates(certSet, sc, si, includeCertChain);

            // Each signer entry is built from contentDigest, which is the zero placeholder on the
            // first pass and the real digest on the final pass.
            signedData.signerInfos.add(SignerFactory.createSignerEntry(contentDigest, digestId, detached, si, sc,
                    includeSignedAttributes, includeTimestamp, timestampVersion, ""));
        }

        // The collected certificate set replaces the certificates field only when certificates are
        // included.
        if (includeCerts)
            signedData.certificates = certSet;

        SignedDataLogger.logContent(logger, "SIGN", signedData);
        SignedDataLogger.logSigners(logger, "SIGN", signedData);

        ContentInfoBuilder ci = new ContentInfoBuilder();
        ci.contentType.value = "1.2.840.113549.1.7.2";
        ci.content.value = signedData;
        // The split offset in the result marks where streamed content is inserted between the
        // header and trailer slices.
        return ci.encode();
    }

    // Writes a DER OCTET STRING tag and length; returns the number of bytes written
    private static int writeLengthPrefix(byte[] buf, int length)
    {
        int pos = 0;
        buf[pos++] = 4;
        if (length < 128)
            buf[pos++] = (byte) length;
        else
        {
            int numBytes = 0;
            for (int i = 0; i < 4; ++i)
                if ((length >>> 8 * i) != 0) numBytes = i + 1;

            buf[pos++] = (byte) (numBytes | 0x80);
            for (int i = numBytes; i > 0; --i)
                buf[pos++] = (byte) ((length >>> 8 * i - 8) & 0xFF);
        }
        return pos;
    }

    private static void logSignEvent(SigningLogger logger, int level, String message, String category)
    {
        // Logs only when a logger exists, is enabled and its level is at least the event's level.
        if (logger != null && logger.getLogLevel() >= level && logger.isEnabled())
            logger.log(level, message, category);
    }
}
