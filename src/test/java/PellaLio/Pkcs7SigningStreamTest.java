package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs7SigningStreamTest {
    @TempDir
    static Path dir;

    private static int run(String... command) throws Exception {
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(new File(dir.toFile(), "openssl.log")).start().waitFor();
    }

    @BeforeAll
    static void makeCertificate() throws Exception {
        assertEquals(0, run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem",
                "-out", "cert.pem", "-subj", "/O=Test/CN=Test Signer", "-days", "2"));
        Files.writeString(dir.resolve("both.pem"), Files.readString(dir.resolve("cert.pem")) + Files.readString(dir.resolve("key.pem")));
        assertEquals(0, run("openssl", "pkcs12", "-export", "-in", "cert.pem", "-inkey", "key.pem", "-out", "signer.pfx", "-passout", "pass:secret"));
    }

    private static byte[] sign(byte[] content, int digestType, boolean attributes, SigningCertificate sc, Vector<String> log) throws Exception {
        Vector<SigningCertificate> signers = new Vector<>();
        signers.add(sc);
        SigningLogger logger = new SigningLogger() {
            public int getLogLevel() { return 2; }
            public boolean isEnabled() { return true; }
            public void log(int level, String message, String category) { log.add(message); }
        };
        InputSource source = new InputSource(new ByteArrayInputStream(content), digestType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Pkcs7SigningStream stream = new Pkcs7SigningStream(source, false, true, true, digestType, signers,
                attributes, false, 0, "1.2.840.113549.1.7.1", logger)) {
            // reads of several sizes: single bytes, small arrays, whole buffers
            for (int i = 0; i < 5; i++)
                out.write(stream.read());
            byte[] small = new byte[7];
            out.write(small, 0, stream.read(small, 0, 7));
            byte[] buffer = new byte[100000];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            assertEquals(-1, stream.read());
        }
        return out.toByteArray();
    }

    @Test
    void signsContentThatOpensslVerifies() throws Exception {
        byte[] content = new byte[150000];
        new Random(4).nextBytes(content);
        SigningCertificate pem = SigningCertificate.fromPem(dir.resolve("both.pem").toString());
        SigningCertificate pfx = SigningCertificate.fromPkcs12(dir.resolve("signer.pfx").toString(), "secret");
        Object[][] cases = {{4, true, pem}, {1, false, pfx}};
        for (Object[] c : cases) {
            Vector<String> log = new Vector<>();
            Files.write(dir.resolve("signed.der"), sign(content, (int) c[0], (boolean) c[1], (SigningCertificate) c[2], log));
            assertEquals(0, run("openssl", "cms", "-verify", "-inform", "DER", "-noverify", "-in", "signed.der", "-out", "content.bin"),
                    Arrays.toString(c) + ": " + Files.readString(dir.resolve("openssl.log")));
            assertArrayEquals(content, Files.readAllBytes(dir.resolve("content.bin")));
            assertTrue(log.contains("Signing with certificate \"Test Signer\""), log.toString());
        }
        Exception e = assertThrows(IllegalArgumentException.class, () -> sign(content, 9, true, pem, new Vector<>()));
        assertEquals("Unknown digest type 9.", e.getMessage());
    }

    @Test
    void encoderWritesShortAndLongLengthForms() {
        int[] lengths = {0, 127, 128, 255, 256, 65535, 65536, 0x1000000};
        String[] expected = {"00", "7f", "8180", "81ff", "820100", "82ffff", "83010000", "8401000000"};
        for (int i = 0; i < lengths.length; i++)
            assertEquals(expected[i], hex(new BerEncoder().length(lengths[i]).toByteArray()), "length " + lengths[i]);
        assertEquals("06092a864886f70d010702", hex(new BerEncoder().oid("1.2.840.113549.1.7.2").toByteArray()));
    }

    @Test
    void headerAndTrailerSplitWhereTheChunksGo() throws Exception {
        SignedDataContent signedData = new SignedDataContent();
        signedData.version.value = 1;
        signedData.digestAlgorithms.add(SignerFactory.getDigestAlgorithm(4));
        signedData.contentInfo.contentType.value = "1.2.840.113549.1.7.1";
        signedData.contentInfo.content.value = new EmptyDataContent();
        signedData.certificates.setPresent(false);
        ContentInfoBuilder ci = new ContentInfoBuilder();
        ci.contentType.value = "1.2.840.113549.1.7.2";
        ci.content.value = signedData;
        SigningResult sr = ci.encode();
        String header = hex(Arrays.copyOf(sr.encoded, sr.splitOffset));
        String trailer = hex(Arrays.copyOfRange(sr.encoded, sr.splitOffset, sr.encoded.length));
        // ContentInfo, [0], SignedData, encapsulated ContentInfo, [0] and the OCTET STRING stay open
        assertEquals("308006092a864886f70d010702a0803080020101310f300d060960864801650304020105003080"
                + "06092a864886f70d010701a0802480", header);
        // the trailer closes the three content levels, gives the empty signer infos, then closes the rest
        assertEquals("000000000000" + "3100" + "000000000000", trailer);

        // an empty stream is the header followed directly by the trailer
        Files.write(dir.resolve("empty.der"), sign(new byte[0], 4, true, SigningCertificate.fromPem(dir.resolve("both.pem").toString()), new Vector<>()));
        assertEquals(0, run("openssl", "cms", "-verify", "-inform", "DER", "-noverify", "-in", "empty.der", "-out", "empty.bin"));
        assertEquals(0, Files.size(dir.resolve("empty.bin")));
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
