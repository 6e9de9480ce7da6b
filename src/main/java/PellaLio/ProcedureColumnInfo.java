package PellaLio;

/** One parameter of a procedure listing. */
public class ProcedureColumnInfo {
}
