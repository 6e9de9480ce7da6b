package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import com.twitter.hpack.Encoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.NoSuchProviderException;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 2's small parts: URL and ID helpers, sockets, frames, the PEM CMS decoder. */
class FoundationTest {

    @Test
    void urlQueryEncoderEncodesWholeValueOrOnlyTheQuery() throws Exception {
        UrlQueryEncoder e = new UrlQueryEncoder();
        assertEquals("a+b%2Fc%3Fd%3D1", e.format("a b/c?d=1", null));
        assertEquals("http://h/a b?x+y=1%2F2&z", e.format("http://h/a b?x y=1/2&z", new String[] {"false"}));
    }

    @Test
    void uniqueIdGeneratorMakesIdsAndAppendsServer() {
        String id = UniqueIdGenerator.generateId(new Engine(), 4);
        assertTrue(id.matches("[0-9a-f]{64}"), id);
        assertNotEquals(id, UniqueIdGenerator.generateId(new Engine(), 4));
        assertEquals("id@mail.example", UniqueIdGenerator.appendServerSuffix("id", "<user@mail.example>"));
        assertEquals("id@srv", UniqueIdGenerator.appendServerSuffix("id", "Server <srv>"));
        assertEquals("id@x", UniqueIdGenerator.appendServerSuffix("id@x", "srv"));
    }

    @Test
    void keyFactoryUsesBcfipsWhenFipsIsOn() throws Exception {
        assertEquals("SunRsaSign", KeyPairHolder.getKeyFactory("RSA", "SunRsaSign").getProvider().getName());
        Engine.fipsEnabled = true;
        try {
            assertTrue(assertThrows(NoSuchProviderException.class, () -> KeyPairHolder.getKeyFactory("RSA", "SunRsaSign"))
                    .getMessage().contains("BCFIPS"));
        } finally {
            Engine.fipsEnabled = false;
        }
    }

    @Test
    void platformSocketHelperSocketsAndFiles(@TempDir File dir) throws Exception {
        PlatformSocketHelper h = new PlatformSocketHelper();
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (DatagramSocket s = h.createDatagramSocket(lo, 0, false)) {
            h.setDatagramReceiveBuffer(s, 65536);
            assertTrue(s.getReceiveBufferSize() >= 65536);
            h.connectDatagramSocket(s, lo, s.getLocalPort());
            DatagramPacket p = new DatagramPacket(new byte[0], 0);
            h.setPacketData(p, "xping".getBytes(), 1, 4);
            s.send(p);
            DatagramPacket r = new DatagramPacket(new byte[16], 16);
            s.setSoTimeout(5000);
            s.receive(r);
            assertEquals("ping", new String(r.getData(), 0, r.getLength()));
        }
        File tmp = h.createTempFile(dir.getPath());
        assertEquals(dir, tmp.getParentFile());
        assertTrue(h.listRootDirectories().length > 0);
        try (RandomAccessFile f = h.createPreallocatedFile(new File(dir, "pre").getPath(), 1000)) {
            assertEquals(1000, f.length());
        }
        PlatformException e = assertThrows(PlatformException.class, () -> h.createTempFile(tmp.getPath()));
        assertTrue(e.getCode() == 285 && e.getMessage().startsWith("Error creating temporary file: "), e.getMessage());
    }

    @Test
    void http3HeadersFrame() {
        Http3HeadersFrame f = new Http3HeadersFrame();
        f.setEncodedFieldSection(new byte[] {1, (byte) 0xAB});
        assertEquals(1L, f.type);
        assertEquals("[Http3.Headers] Length(2), EncodedFieldSection(01ab)", f.toString());
    }

    /** Feeds the text in chunks as a caller does: false means the chunk passes as it is. */
    private static String decodePem(String text, int chunk) {
        PemCmsDecoder d = new PemCmsDecoder();
        byte[] in = text.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += chunk) {
            int len = Math.min(chunk, in.length - off);
            if (d.consume(in, off, len))
                out.write(d.getOutBytes(), d.getOutOffset(), d.getOutLength());
            else
                out.write(in, off, len);
        }
        byte[] rest = d.takeBufferedBytes();
        if (rest != null)
            out.writeBytes(rest);
        return out.toString();
    }

    @Test
    void pemCmsDecoderStripsMarkersInAnyChunks() {
        String payload = "\nMIIBsgYJKoZIhvcNAQcCoIIBozCCAZ8C\nAQExDzAN\n";
        String pem = "-----BEGIN CMS-----" + payload + "-----END CMS-----\r\n";
        String other = "-----BEGIN PKCS7-----\nAAAA\n-----END PKCS7-----\n";
        for (int chunk = 1; chunk <= pem.length(); chunk++) {
            assertEquals(payload, decodePem(pem, chunk), "chunk " + chunk);
            assertEquals(other, decodePem(other, chunk), "chunk " + chunk);
            assertEquals("-----BEG", decodePem("-----BEG", chunk), "chunk " + chunk);
        }
    }

    @Test
    void pemCmsDecoderRejectsJunkAfterEndAndCutPayload() {
        String pem = "-----BEGIN CMS-----\nAAAA\n-----END CMS-----";
        for (int chunk : new int[] {1, 7, 100}) {
            CodecException e = assertThrows(CodecException.class, () -> decodePem(pem + "\nx", chunk));
            assertEquals("10000 Invalid PEM data.", e.getCode() + " " + e.getMessage());
            assertThrows(CodecException.class, () -> decodePem(pem.substring(0, 30), chunk));
            assertThrows(CodecException.class, () -> decodePem(pem.substring(0, pem.length() - 3), chunk));
        }
    }

    @Test
    void paddedSecureMessageDecodesPushPromise() throws Exception {
        Encoder encoder = new Encoder(4096);
        CryptoContext ctx = new CryptoContext();
        for (int padding : new int[] {3, 0}) {
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            String[] h = {":method", "GET", ":path", "/style.css", "x-tag", "v1"};
            for (int i = 0; i < h.length; i += 2)
                encoder.encodeHeader(block, h[i].getBytes(), h[i + 1].getBytes(), false);
            // PUSH_PROMISE on stream 1 with END_HEADERS (and PADDED), promising stream 2
            int n = block.size() + 4 + (padding > 0 ? 1 + padding : 0);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.writeBytes(new byte[] {0, 0, (byte) n, 5, (byte) (padding > 0 ? 12 : 4), 0, 0, 0, 1});
            if (padding > 0)
                frame.write(padding);
            frame.writeBytes(new byte[] {0, 0, 0, 2});
            block.writeTo(frame);
            frame.writeBytes(new byte[padding]);
            PaddedSecureMessage m = new PaddedSecureMessage(ctx);
            m.decode(frame.toByteArray());
            Vector fields = m.getHeaderFields();
            assertEquals("2 3", m.getPromisedStreamId() + " " + fields.size(), "padding " + padding);
            assertArrayEquals(new String[] {"x-tag", "v1"}, (String[]) fields.get(2));
            assertArrayEquals(frame.toByteArray(), m.encode(), "padding " + padding);
        }
    }

    @Test
    void connectionCachesClearTogether() {
        ConnectionCaches c = new ConnectionCaches();
        c.schemaCache.put("s", 1);
        c.tableCache.put("t", 2);
        c.indexCache.put("i", 3);
        c.clearAll();
        assertTrue(c.schemaCache.isEmpty() && c.tableCache.isEmpty() && c.indexCache.isEmpty());
    }
}
