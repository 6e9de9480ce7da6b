package PellaLio;

/**
 * AVG(numeric) - Aggregate function returning average.
 */
class AvgFunction extends SqlFunction {

    public AvgFunction(boolean combineValues) {
        super("AVG", -99, combineValues);
    }

    @Override
    public Object evaluate(EvaluationContext stat, Object[] values) throws Exception {
        // Returns only the first value as a double, or 0 when there are no values; the actual
        // averaging is not done here.
        if (values != null && values.length > 0)
            return NumberUtil.toDouble(values[0], 0.0);
        return 0;
    }
}
