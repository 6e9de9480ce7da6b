package PellaLio;

/**
 * AVG(numeric) - Aggregate function returning average.
 */
class AvgFunction extends SqlFunction {

    public AvgFunction(boolean combineValues) {
        super("AVG", -99, combineValues);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {
        // The average of the values as a double, or 0 when there are no values.
        if (values != null && values.length > 0) {
            double sum = 0;
            for (Object value : values)
                sum += NumberUtil.toDouble(value, 0.0);
            return sum / values.length;
        }
        return 0;
    }
}
