/*
 * Date function NEXT_N_QUARTERS, whose range runs from the first day of the next quarter up to the
 * first day of the quarter that is count quarters later.
 */
package PellaLio;

class NextQuartersDate extends DateFunctionBase
{
    public NextQuartersDate(FunctionContext context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_QUARTERS";
    }

    @Override
    public SqlValue getRangeStart()
    {
        CalendarDate current = new CalendarDate();
        // With months numbered 1 to 12, May gives (5-1)%3 = 1, so 2 months are added to reach
        // July. July gives 0, so 3 months are added to reach October.
        current.addMonths(3 - ((current.getMonth() - 1) % 3));
        CalendarDate quarterStart = new CalendarDate(current.getYear(), current.getMonth(), 1, 0, 0, 0);
        return new SqlValue(ValueType.DATETIME, context.getDateConverter().convert(quarterStart));
    }

    @Override
    public SqlValue getRangeEnd()
    {
        CalendarDate current = new CalendarDate();
        // Adds count further quarters. For example, from May with count 2, the result is 2 + 6 = 8
        // months ahead, which is January of the next year.
        current.addMonths(3 - ((current.getMonth() - 1) % 3) + 3 * count);
        CalendarDate quarterStart = new CalendarDate(current.getYear(), current.getMonth(), 1, 0, 0, 0);
        return new SqlValue(ValueType.DATETIME, context.getDateConverter().convert(quarterStart));
    }
}
