package PellaLio;

import java.util.ArrayList;

/**
 * A list of keys.
 */
public class KeyCollection<T> extends ArrayList<T> {
}
