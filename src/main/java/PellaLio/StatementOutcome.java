package PellaLio;

/**
 * What a delegate provider gives back for a statement it executed.
 */
public class StatementOutcome {
}
