package PellaLio;

/**
 * A SQL function that the driver evaluates: its name, its argument count (-99 for any) and
 * whether it combines the values of many rows.
 */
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
