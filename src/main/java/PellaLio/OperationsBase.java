package PellaLio;

/** Base of the classes that hold a group of driver operations. */
public class OperationsBase {
}
