package PellaLio;

/** A SQL function that the driver evaluates; an argument count of -99 takes any. */
abstract class SqlFunction {

    protected final String name;
    protected final int argumentCount;
    protected final boolean combineValues;

    protected SqlFunction(String name, int argumentCount, boolean combineValues) {
        this.name = name;
        this.argumentCount = argumentCount;
        this.combineValues = combineValues;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] values) throws Exception;
}
