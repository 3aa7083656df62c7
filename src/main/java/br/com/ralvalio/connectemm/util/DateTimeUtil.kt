/*
 * Parses date strings with SimpleDateFormat in the default locale and turns the resulting Date
 * into a Calendar to read its month and day. A parse failure ends as null rather than an
 * exception.
 */
package br.com.ralvalio.connectemm.util

import br.com.ralvalio.connectemm.BuildConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTimeUtil {

    companion object {

        const val YYYY_MM_DD_T = "yyyy-MM-dd'T'"

        /**
         * Example usage:
         *      val backgroundFile = "2020-12-01T"
         *      getPairMonthDayFromString(backgroundFile, DateTimeUtil.YYYY_MM_DD_T)
         */
        fun getPairMonthDayFromString(stringDate: String, dateFormat: String): Pair<Int, Int>? {
            // A string that does not fit the format returns null before any calendar work.
            val date = stringToDate(stringDate, dateFormat) ?: return null
            val calendar = dateToCalendar(date)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH counts from zero, so 1 is added. For "2020-12-01T" the result is (12,
            // 1), with the month first.
            val month = calendar.get(Calendar.MONTH) + 1
            return month to day
        }

        fun stringToDate(stringDate: String, dateFormat: String): Date? {
            // A new formatter is built on each call, so nothing is shared between threads.
            val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())

            return try {
                sdf.parse(stringDate)
            } catch (e: ParseException) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance()
                    .recordException(e)
                null
            }
        }

        fun dateToCalendar(date: Date): Calendar {
            // The calendar uses the default time zone and locale and is then set to the parsed
            // instant.
            val calendar = Calendar.getInstance()
            calendar.time = date
            return calendar
        }
    }
}
