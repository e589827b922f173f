package jp.co.quavonex.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Datetime {
    private Datetime() {
    }
    public static Date Now(){
        // The locale does not change the returned instant, which is the current time.
        return Calendar.getInstance(Locale.JAPAN).getTime();
    }
    public static Date combine(Date year_date, Date month_date, Date day_date, Date hour_date, Date minute_date, Date second_date) {
        // With null, the milliseconds come from the current time, so two equal calls seldom return
        // equal dates.
        return combine(year_date, month_date, day_date, hour_date, minute_date, second_date, null);
    }

    /**
     * Build a date taking each field from the corresponding argument.
     * When millisecond_date is null, the milliseconds of the current time are used.
     */
    public static Date combine(Date year_date, Date month_date, Date day_date, Date hour_date, Date minute_date, Date second_date, Date millisecond_date) {
        Calendar year = Calendar.getInstance();
        Calendar month = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        Calendar hour = Calendar.getInstance();
        Calendar minute = Calendar.getInstance();
        Calendar second = Calendar.getInstance();
        Calendar millisecond = Calendar.getInstance();

        // Fields are read in the default time zone, and a null argument here fails with
        // NullPointerException.
        year.setTime(year_date);
        month.setTime(month_date);
        day.setTime(day_date);
        hour.setTime(hour_date);
        minute.setTime(minute_date);
        second.setTime(second_date);

        if(millisecond_date != null){
            millisecond.setTime(millisecond_date);
        }

        // Starts from the current time. Each field is overwritten, and the fields are resolved
        // leniently at getTime, so a day missing from the chosen month rolls over: day 31 with
        // February 2023 gives 3 March 2023.
        Calendar date_time = Calendar.getInstance();
        date_time.set(Calendar.YEAR, year.get(Calendar.YEAR));
        date_time.set(Calendar.MONTH, month.get(Calendar.MONTH));
        date_time.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH));
        date_time.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
        date_time.set(Calendar.MINUTE, minute.get(Calendar.MINUTE));
        date_time.set(Calendar.SECOND, second.get(Calendar.SECOND));
        date_time.set(Calendar.MILLISECOND, millisecond.get(Calendar.MILLISECOND));
        return date_time.getTime();
    }

    /**
     * Add seconds to the date field.
     *
     * @param date Date field.
     * @param second Addition value of a second.
     * @return Date with seconds added.
     */
    public static Date addSecond(Date date, int second){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, second);
        return calendar.getTime();
    }
    /**
     * Add minutes to the date field.
     *
     * @param date Date field.
     * @param minutes Addition value of a minute.
     * @return Date with minutes added.
     */
    public static Date addMinutes(Date date, int minutes){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }
    /**
     * Add a day to the date field.
     *
     * @param date Date field.
     * @param day Addition value of a day.
     * @return Date with days added.
     */
    public static Date addDay(Date date, int day){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This adds calendar days rather than 24-hour steps, so the wall-clock time is kept across
        // daylight-saving changes. Negative values move back.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }
    /**
     * Get the day of the week from the date field.
     *
     * @param date Date field.
     * @return Day of the week as a Calendar.DAY_OF_WEEK value.
     */
    public static int getWeek(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 1 is Sunday through 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
