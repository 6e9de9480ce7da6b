package PellaLio;

/** A date-range function such as NEXT_N_QUARTERS(n) over count periods. */
abstract class DateFunctionBase {

    protected final FunctionContext context;
    protected int count;

    protected DateFunctionBase(FunctionContext context) {
        this.context = context;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public abstract String getName();

    public abstract SqlValue getRangeStart();

    public abstract SqlValue getRangeEnd();
}
