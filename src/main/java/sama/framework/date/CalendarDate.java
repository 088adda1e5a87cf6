package sama.framework.date;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A Gregorian date. Months count from 1, so (year, 9, 22) is 22 September.
 */
public class CalendarDate
{
    public int year;
    public int month;
    public int day;

    public CalendarDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Carries a day or month out of range into the neighbouring month or year: 2024/12/32 is 2025/01/01. */
    public void normalize()
    {
        Calendar cal = new GregorianCalendar(year, month - 1, day);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    /** 1 when this date is later than the other, -1 when earlier, 0 when the same day. */
    public int compareWith(CalendarDate other)
    {
        int self = (year * 12 + month) * 32 + day;
        int that = (other.year * 12 + other.month) * 32 + other.day;
        return self > that ? 1 : (self < that ? -1 : 0);
    }

    public String toString()
    {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
