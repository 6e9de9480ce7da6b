package PellaLio;

import com.twitter.hpack.Decoder;

/**
 * The HPACK decoder state (dynamic table) of one HTTP/2 connection.
 */
class CryptoContext {
    /** Largest header list accepted, and the HTTP/2 default header table size. */
    final Decoder decoder = new Decoder(65536, 4096);
}
