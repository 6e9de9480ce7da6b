package PellaLio;

/**
 * A date-range function such as NEXT_N_QUARTERS(n): its name and the DATETIME values that start
 * and end its range, for a count of periods.
 */
abstract class DateFunctionBase {

    protected final FunctionContext context;
    protected int count;

    protected DateFunctionBase(FunctionContext context) {
        this.context = context;
    }

    /** Sets n, the number of periods. */
    public void setCount(int count) {
        this.count = count;
    }

    public abstract String getName();

    public abstract SqlValue getRangeStart();

    public abstract SqlValue getRangeEnd();
}
