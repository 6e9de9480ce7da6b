package PellaLio;

/**
 * A boolean expression: a comparison, AND/OR, NOT, IS NULL or IN.
 */
public abstract class Condition extends SqlExpression {
}
