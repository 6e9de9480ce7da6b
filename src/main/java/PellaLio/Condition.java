package PellaLio;

/** A boolean expression: a comparison, AND/OR or NOT. */
public abstract class Condition extends SqlExpression {
}
