/*
 * Room table row for a queued backend request, holding a type code, the day it was stored and a
 * payload string.
 */
package br.com.ralvalio.connectemm.model.roomModels

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import java.time.LocalDate

@Entity(tableName = "BackendRetry")
@TypeConverters(DateConverter::class)
data class BackendRetry(
        @PrimaryKey(autoGenerate = true)
        val id: Long,
        val type: Int,
        val date: LocalDate,
        val data: String)
