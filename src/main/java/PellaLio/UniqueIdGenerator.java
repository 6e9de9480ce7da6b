package PellaLio;

/**
 * Generates unique IDs and appends server suffixes to them.
 */
class UniqueIdGenerator {

    /**
     * Generates an ID by hashing the hash code of the given object combined with
     * the current time and the hash code of a new object.
     * 
     * @param engine object whose hash code is mixed into the ID
     * @param algorithm first hashing parameter
     * @return generated ID
     */
    public static String generateId(Engine engine, int algorithm) {
        // The time is mixed with two hash codes so that IDs made in the same millisecond still
        // differ.
        long seed = System.currentTimeMillis() + engine.hashCode() + new Object().hashCode();
        return ByteTools.toHex(ByteTools.hash(8,ByteTools.hash(algorithm, ByteTools.fromString("" + engine.hashCode() + seed))));
    }

    /**
     * Appends a server suffix to the unique ID.
     * The server part is taken from urlPart (the text between '<' and '>' when present)
     * and appended after '@' if the ID has no '@' yet.
     * 
     * @param uniqueID the generated unique ID
     * @param urlPart the text containing server information
     * @return ID with server suffix appended
     */
    public static String appendServerSuffix(String uniqueID, String urlPart) {
        String serverName = urlPart;
        if (serverName.indexOf("<") >= 0) {
            // keep only the part between '<' and '>'
            int p = serverName.indexOf("<") + 1;
            if (p > 0) {
                int p1 = serverName.indexOf(">", p);
                // Without a closing '>' everything after '<' is kept.
                if (p1 > p) serverName = serverName.substring(p, p1);
                else serverName = serverName.substring(p);
            }
        }

        // append server name to the ID, if not appended yet
        if (uniqueID.indexOf("@") < 0) {
            // If the server text already contains '@', the part from '@' onward is the suffix;
            // otherwise '@' is put in front.
            int p = serverName.indexOf("@");
            String server = p >= 0 ? serverName.substring(p) : "@" + serverName;
            if (uniqueID.indexOf(server) < 0) uniqueID += server;
        }

        return uniqueID;
    }
}
