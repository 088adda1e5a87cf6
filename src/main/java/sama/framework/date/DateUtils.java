/*
 * Reads today's date from the device clock; Calendar counts months from 0, so one is added for
 * CalendarDate.
 */
package sama.framework.date;

import java.util.Calendar;

/**
 * Dates of the device clock.
 */
public class DateUtils
{
    public static CalendarDate today()
    {
        Calendar cal = Calendar.getInstance();
        return new CalendarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
