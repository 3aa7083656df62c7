package br.com.ralvalio.connectemm.util

import android.content.Context
import android.util.Log

import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveTimeFence
import br.com.ralvalio.connectemm.model.Days
import br.com.ralvalio.connectemm.model.PeriodTimeFence
import br.com.ralvalio.connectemm.model.TimeFence
import br.com.ralvalio.connectemm.receiver.AlarmBroadcastReceiver
import br.com.ralvalio.connectemm.view.activities.TimeFenceFinish

import java.util.Calendar
import java.util.HashSet

/**
 * Classe com utilitários para a Time Fence
 */
class TimeFenceUtil {
    companion object {

        private val TAG = "TimeFenceUtil"
        /**
         * Used both as the modulo for the distance between days and as the one-week shift for
         * times already passed today.
         */
        private val DAYS_IN_WEEK = 7

        /**
         * Aplica a lógica para agendar o bloqueio de um ou mais apps
         *
         *
         * Se o [periodTimeFence.minuteStart] for NULO então nenhum alarme de Start é agendado
         * Se o [periodTimeFence.minuteEnd] for NULO então nenhum alarme de End é agendado
         *
         * No caso de um agendamento hoje cujo horário já passou
         * Agendamos para daqui a uma semana
         */
        @JvmStatic
        fun applyTimeFence(context: Context?, timeFences: Array<TimeFence>, callback: TimeFenceFinish?) {

            //Para cada agendamento
            for (timeFence in timeFences) {

                //Acrescenta os dias faltantes porque estamos esperando um array com 7 dias
                TimeFenceUtil.addMissingDays(timeFence)

                //Para cada dia de um agendamento
                for (days in timeFence.days) {

                    Log.i(TAG, "Day Of Week : " + days.dayOfWeek)

                    //Para cada período de um dia no agendamento
                    for (periodTimeFence in days.times) {

                        if (periodTimeFence.minuteStart != null) {
                            Log.i(TAG, "periodTimeFence START hora: " + periodTimeFence.hoursStart + " minuto : " + periodTimeFence.minuteStart)
                        }
                        if (periodTimeFence.minuteEnd != null) {
                            Log.i(TAG, "periodTimeFence END hora: " + periodTimeFence.hoursEnd + " minuto : " + periodTimeFence.minuteEnd)
                        }
                        // These flags stay false for any day other than today, which skips the
                        // week shift and the immediate hide or show below.
                        var isToday = false
                        var startPassed = false
                        var endPassed = false

                        val dayOfWeekIntValue = days.dayOfWeekIntValue
                        Log.i(TAG, " DIA PARA AGENDAR  " + days.dayOfWeek)
                        // A fresh Calendar for each period, so every period is computed from the
                        // current time in the default time zone.
                        val calAgend: Calendar = Calendar.getInstance()
                        Log.i(TAG, " DIA PARA AGENDAR calendário " + calAgend.get(Calendar.DAY_OF_WEEK))

                        Log.i(TAG, "Hoje é: " + calAgend.get(Calendar.DAY_OF_MONTH) + " mês: " + calAgend.get(Calendar.MONTH) + " ANO " + calAgend.get(Calendar.YEAR))

                        val today = calAgend.get(Calendar.DAY_OF_WEEK)
                        //Se o dia agendado não for o dia de hoje
                        if (today != dayOfWeekIntValue) {

                            //Calculo a quantidade de dias que devo adicionar para chegar ao próximo agendamento válido
                            //Por exemplo se hoje é segunda e o dia agendado é domingo, serão 6 dias que devo adicionar
                            var calculaDAysToAdd = (dayOfWeekIntValue + DAYS_IN_WEEK - calAgend.get(Calendar.DAY_OF_WEEK)) % DAYS_IN_WEEK
                            Log.i(TAG, String.format("O dia do agendamento não é hoje, devo acrescentar %d dias", calculaDAysToAdd))


                            //Acrescenta xx dias para fazer funcionar em dias futuros
                            calAgend.add(Calendar.DAY_OF_MONTH, calculaDAysToAdd)

                            Log.i(TAG, "O próximo dia será: " + calAgend.get(Calendar.DAY_OF_MONTH) + " mês: " + calAgend.get(Calendar.MONTH) + " ANO " + calAgend.get(Calendar.YEAR))


                        } else {
                            isToday = true
                            //Proximo dia é hoje
                            Log.i(TAG, "O agendamento é hoje ")

                            //Retorna a horaAtual
                            val minHourCurrent = getMinHourAllowedSchedule(calAgend)

                            //Retorna o minuto para o agendamento, para saber se já passou
                            val minToAgendStart = getMinToAgendStart(periodTimeFence)
                            val minToAgendEnd = getMinToAgendEnd(periodTimeFence)

                            Log.i(TAG, "hora atual: " + calAgend.get(Calendar.HOUR_OF_DAY) + " minuto: " + calAgend.get(Calendar.MINUTE))
                            Log.i(TAG, "hora para agendar : " + periodTimeFence.hoursStart + " minute: " + periodTimeFence.minuteStart)

                            //Para hoje vamos verificar se o horário já passou baseado na hora agendada
                            startPassed = minHourCurrent >= minToAgendStart
                            // A null start or end counts as 0 minutes, and the current value is at
                            // least 5, so a missing time always counts as already passed today.
                            // With the margin, an end at 17:00 counts as passed from 16:55 on.
                            endPassed = minHourCurrent >= minToAgendEnd


                        }

                        //Se o usuário agendou o Start durante este dia
                        if (periodTimeFence.minuteStart != null) {
                            //Criando uma instância do Calendar: cópia de calAgend
                            val calStart = calAgend.clone() as Calendar

                            // startPassed can only be true for today, so only today's period moves
                            // a week ahead; other days already lie 1 to 6 days ahead. calStart and
                            // calEnd are separate clones, so moving one does not move the other.
                            if (startPassed) {
                                //Acrescenta sete dias para não adicionar um alarme que já passou de hoje
                                calStart.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK)
                                Log.i(TAG, "Dia do agendamento Start - HOJE, mas o horário já passou (5m de segurança) agendamento para a próxima semana (7 dias)")
                                Log.i(TAG, "O próximo agendamento Start será dia: " + calStart.get(Calendar.DAY_OF_MONTH) + " mês: " + calStart.get(Calendar.MONTH) + " ANO " + calStart.get(Calendar.YEAR))
                            }


                            // With the two checks in the end block, this hides the apps outside
                            // the start–end window and shows them inside it. Before the start they
                            // are hidden, between start and end they are shown, and after the end
                            // they are hidden again.
                            if ((isToday) && (!startPassed)) {
                                val correctPackageNameAtList = ConnectEMMUtil.getCorrectPackageNameAtList(timeFence.applications)
                                //Oculta os apps aplicados no Broadcast IntentReceiver de acordo com a funcao
                                TimeFenceUtil.disableAppsBecauseTimeFenceToday(context, correctPackageNameAtList)
                            }

                            //Seta a hora do start
                            calStart.set(Calendar.HOUR_OF_DAY, periodTimeFence.hoursStart!!)
                            //Seta o minuto da hora
                            calStart.set(Calendar.MINUTE, periodTimeFence.minuteStart!!)

                            // Only hour and minute are replaced, so the seconds and milliseconds
                            // of the current time stay in the alarm time.
                            Log.i(TAG, "#FLOW START para o dia: " + calStart.get(Calendar.DAY_OF_MONTH) + " mês: " + calStart.get(Calendar.MONTH) + " ano: " + calStart.get(Calendar.YEAR)
                                    + " hora: " + calStart.get(Calendar.HOUR_OF_DAY) + ":" + calStart.get(Calendar.MINUTE))
                            AlarmUtil.setAlarm(context, calStart.timeInMillis, 0, ConnectEMMUtil.getCorrectPackageNameAtList(timeFence.applications))
                        }

                        //Se o usuário agendou o End nesse dia
                        if (periodTimeFence.minuteEnd != null) {

                            //Start já passou e End ainda não nesse dia, vamos desbloquear imediatamente
                            if ((isToday) && (startPassed) && (!endPassed)) {
                                // The window is open right now, so the apps are shown at once
                                // instead of waiting for an alarm time that has already gone by.
                                val correctPackageNameAtList = ConnectEMMUtil.getCorrectPackageNameAtList(timeFence.applications)
                                //Reabilita os apps aplicados no Broadcast IntentReceiver de acordo com a funcao
                                TimeFenceUtil.enableAppsBecauseTimeFenceEndToday(context, correctPackageNameAtList)
                            }

                            //Horário todo já passou
                            if ((isToday) && (startPassed) && (endPassed)) {
                                // Both times have passed today, so the apps are hidden now.
                                val correctPackageNameAtList = ConnectEMMUtil.getCorrectPackageNameAtList(timeFence.applications)
                                //Oculta os apps aplicados no Broadcast IntentReceiver de acordo com a funcao
                                TimeFenceUtil.disableAppsBecauseTimeFenceToday(context, correctPackageNameAtList)
                            }


                            //Criando uma instância do Calendar: cópia de calAgend
                            val calEnd = calAgend.clone() as Calendar

                            //Dia passou vamos agendar para a próxima semana
                            if ((endPassed)) {
                                //Acrescenta sete dias para não adicionar um alarme que já passou de hoje
                                calEnd.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK)
                                Log.i(TAG, "Dia do agendamento End - HOJE, mas o horário já passou (5m de segurança) agendamento para a próxima semana (7 dias)")
                                Log.i(TAG, "O próximo agendamento End será dia: " + calEnd.get(Calendar.DAY_OF_MONTH) + " mês: " + calEnd.get(Calendar.MONTH) + " ANO " + calEnd.get(Calendar.YEAR))
                            }

                            //Seta a hora do end
                            calEnd.set(Calendar.HOUR_OF_DAY, periodTimeFence.hoursEnd!!)
                            //Seta o minuto da hora
                            calEnd.set(Calendar.MINUTE, periodTimeFence.minuteEnd!!)

                            Log.i(TAG, "#FLOW END para o dia: " + calEnd.get(Calendar.DAY_OF_MONTH) + " mês: " + calEnd.get(Calendar.MONTH) + " ano: " + calEnd.get(Calendar.YEAR)
                                    + " hora: " + calEnd.get(Calendar.HOUR_OF_DAY) + ":" + calEnd.get(Calendar.MINUTE))
                            AlarmUtil.setAlarm(context, calEnd.timeInMillis, 9, ConnectEMMUtil.getCorrectPackageNameAtList(timeFence.applications))
                        }
                    }
                }

            }

            // Called once after all fences, also for an empty array; a null callback is skipped.
            callback?.timeFencefinish()
        }

        /**
         * Adiciona dias faltantes no array de forma que teremos sempre 7 dias permitindo agendar alguma coisa em qualquer dia da semana
         */
        @JvmStatic
        fun addMissingDays(timeFence: TimeFence) {

            // Adds to timeFence.days in place, so the caller's TimeFence keeps the added days and
            // the list must be mutable.
            val weekDaysList = timeFence.days

            //Vamos colocar todos os dias
            var arrayListDaysAways = weekDaysList.map {
                // Taken before any add, so the new days never change the checks below; days
                // already present twice stay as they are.
                it.dayOfWeekIntValue
            }

            //Vamos acrescentar os dias que faltam
            var timeFencePeriodClass = br.com.ralvalio.connectemm.model.PeriodTimeFence(null, "00:00")


            // The numbers follow Calendar.DAY_OF_WEEK, Sunday = 1 to Saturday = 7, matching the
            // day built in each branch. Every added day shares the same placeholder period
            // instance.
            if(!arrayListDaysAways.contains(1)){
                var days = Days(Days.DayOfWeek.SUNDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(2)){
                var days = Days(Days.DayOfWeek.MONDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(3)){
                var days = Days(Days.DayOfWeek.TUESDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(4)){
                var days = Days(Days.DayOfWeek.WEDNESDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(5)){
                var days = Days(Days.DayOfWeek.THURSDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(6)){
                var days = Days(Days.DayOfWeek.FRIDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
            if(!arrayListDaysAways.contains(7)){
                var days = Days(Days.DayOfWeek.SATURDAY.toString(), listOf<br.com.ralvalio.connectemm.model.PeriodTimeFence>(timeFencePeriodClass))
                timeFence.days.add(days)
            }
        }

        /**
         * Limpa o agendamento atual
         */
        @JvmStatic
        fun removeCurrentTimeFence(context: Context?) {

            // Alarms are cancelled before the apps are re-enabled, so an alarm still pending from
            // the old schedule does not act after this call.
            Log.i(TAG, "remove Time Fence Anterior ")

            //Remove todos os agendamentos anteriores
            AlarmUtil.cancelAllAlarms(context)

            //Remove o bloqueio de todas as aplicacoes se tiver
            CommandRemoveTimeFence.tryEnableAllApps(context)

            //Atualiza a variavel para não ter nenhum time fence
            SharedPreferencesUtil.setTimeFence(context, false)

            //UNHIDE todos os apps hidden por causa de um timeFence
            clearPackagesHiddenAtMomentBecauseTimeFence(context);

        }

        /**
         * Limpa os aplicativos que foram ocultados porque estão dentro do agendamento
         */
        @JvmStatic
        fun clearPackagesHiddenAtMomentBecauseTimeFence(context: Context?) {
            // Only stores an empty set; no app is shown by this call.
            SharedPreferencesUtil.setPackagesHiddenAtMomentBecauseTimeFence(context, HashSet())
        }

        /**
         * Desabilita os aplicativos que tem agendamento para hoje
         */
        @JvmStatic
        fun disableAppsBecauseTimeFenceToday(context: Context?, applications: List<String>) {
            Log.i(TAG, "disableAppsBecauseTimeFenceToday " + applications.toString())
            // Hiding goes through timeFenceEnd, not timeFenceStart.
            AlarmBroadcastReceiver.timeFenceEnd(context, applications)
        }

        /**
         * Habilita os aplicativos que o TimeFence tinha colocado agendamento para hoje
         */
        @JvmStatic
        fun enableAppsBecauseTimeFenceEndToday(context: Context?, applications: List<String>) {
            Log.i(TAG, "enableAppsBecauseTimeFenceEndToday " + applications.toString())
            // Showing goes through timeFenceStart; keep this pairing in step with
            // disableAppsBecauseTimeFenceToday.
            AlarmBroadcastReceiver.timeFenceStart(context, applications)
        }


        /**
         * Retorna em minutos a hora do calendário acrescida de 5 minutos de segurança
         */
        @JvmStatic
        fun getMinHourAllowedSchedule(cal: Calendar): Int {
            // Minutes since midnight plus a 5-minute margin, e.g. 14:57 gives 14*60 + 57 + 5 =
            // 902. The value is not reduced modulo 1440, so from 23:55 on it is 1440 or more and
            // every time set for today counts as passed.
            return cal.get(Calendar.HOUR_OF_DAY) * 60 + (cal.get(Calendar.MINUTE) + 5)
        }

        /**
         * Retorna em minutos a hora para agendar o Start
         */
        @JvmStatic
        fun getMinToAgendStart(periodTimeFence: PeriodTimeFence): Int {
            // A null minuteStart gives 0, so the caller sees the start as passed; otherwise hours
            // * 60 + minutes, e.g. 08:30 gives 510. hoursStart must be set whenever minuteStart
            // is, or !! throws.
            var minToAgendStart = 0
            if (periodTimeFence.minuteStart != null) {
                minToAgendStart = periodTimeFence.hoursStart!! * 60
                minToAgendStart += periodTimeFence.minuteStart!!
            }
            return minToAgendStart
        }

        /**
         * Retorna em minutos a hora para agendar o End
         */
        fun getMinToAgendEnd(periodTimeFence: PeriodTimeFence): Int {
            // Same rule for the end: 0 when minuteEnd is null, otherwise e.g. 17:00 gives 1020.
            var minToAgendEnd = 0
            if (periodTimeFence.minuteEnd != null) {
                minToAgendEnd = periodTimeFence.hoursEnd!! * 60
                minToAgendEnd += periodTimeFence.minuteEnd!!
            }
            return minToAgendEnd
        }

    }
}
