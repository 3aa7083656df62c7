/*
 * Lets Room store a LocalDate column as its epoch-day number and rebuild the same date when
 * reading.
 */
package br.com.ralvalio.connectemm.model.roomModels

import androidx.room.TypeConverter

import java.time.LocalDate

object DateConverter {
    @TypeConverter
    @JvmStatic
    fun localDateToLong(date: LocalDate): Long {
        return date.toEpochDay()
    }

    @TypeConverter
    @JvmStatic
    fun longToLocalDate(epochDay: Long): LocalDate {
        return LocalDate.ofEpochDay(epochDay)
    }
}
