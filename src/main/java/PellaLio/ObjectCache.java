package PellaLio;

import java.util.HashMap;

/**
 * A cache of objects by key.
 */
class ObjectCache extends HashMap<Object, Object> {
}
