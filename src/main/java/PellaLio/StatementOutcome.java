package PellaLio;

/** What a delegate provider gives back for a statement. */
public class StatementOutcome {
}
