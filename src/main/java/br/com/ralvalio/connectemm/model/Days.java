package br.com.ralvalio.connectemm.model;

import java.util.List;
import java.util.Locale;

/**
 * One day of a time fence with its allowed periods. dayOfWeek holds a DayOfWeek name, in any case;
 * the int values follow Calendar.DAY_OF_WEEK, Sunday = 1 to Saturday = 7.
 */
public class Days {

    private static final String[] PT_VALUES = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira",
            "Quinta-feira", "Sexta-feira", "Sábado"};

    private String dayOfWeek;
    private List<PeriodTimeFence> times;

    public Days(String dayOfWeek, List<PeriodTimeFence> times) {
        this.dayOfWeek = dayOfWeek;
        this.times = times;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public List<PeriodTimeFence> getTimes() {
        return times;
    }

    public int getDayOfWeekIntValue() {
        return DayOfWeek.valueOf(dayOfWeek.trim().toUpperCase(Locale.ROOT)).ordinal() + 1;
    }

    public static String getPTValue(int calendarDay) {
        return PT_VALUES[calendarDay - 1];
    }

    public enum DayOfWeek {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

        public static DayOfWeek getByInt(int calendarDay) {
            return values()[calendarDay - 1];
        }
    }
}
