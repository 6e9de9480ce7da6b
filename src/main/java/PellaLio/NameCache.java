package PellaLio;

import java.util.HashMap;

/**
 * A cache of objects by name.
 */
class NameCache extends HashMap<String, Object> {
}
