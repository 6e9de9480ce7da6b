package PellaLio;

/**
 * The object that owns an archive component; a component made from its owner keeps it in `owner`.
 */
public interface ArchiveOwner {
}
