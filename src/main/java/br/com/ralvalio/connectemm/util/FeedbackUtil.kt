/*
 * Sends command feedback to the server through Rx, doing the request on the io scheduler and
 * receiving the result on the main thread. On either outcome it looks up stored debug rows whose
 * data text contains each command's UUID and runs that command's after-feedback step. Only on
 * success are those rows stamped with the time the feedback was sent. Repository work runs on the
 * "others" executor, off the main thread.
 */
package br.com.ralvalio.connectemm.util

import android.annotation.SuppressLint
import android.content.Context
import br.com.ralvalio.connectemm.data.implementation.CommandFeedbackModelRequestImpl
import br.com.ralvalio.connectemm.exception.ServerErrorException
import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.manager.commands.CommandEnum
import br.com.ralvalio.connectemm.model.CommandFeedbackModel
import br.com.ralvalio.connectemm.model.roomModels.DebugItem
import br.com.ralvalio.connectemm.repository.EmmRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.time.LocalDateTime
import retrofit2.Response

object FeedbackUtil {

    fun sendFeedback(context: Context, commandFeedbackModelItem: CommandFeedbackModel) {
        sendFeedback(context, listOf(commandFeedbackModelItem))
    }

    fun sendFeedback(context: Context, commandFeedbackModelList: List<CommandFeedbackModel>) {
        // An empty list sends no request.
        if (commandFeedbackModelList.isEmpty()) {
            return
        }

        val commandFeedbackRequest =
            CommandFeedbackModelRequestImpl(context)
                .sendFeedbackCommand(commandFeedbackModelList)

        commandFeedbackRequest
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Response<Void?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(voidResponse: Response<Void?>) {
                    // Any Response arrives here whatever its HTTP status, so this path counts as
                    // success. Only transport or conversion failures reach onError.
                    handleOnNext(context, commandFeedbackModelList)
                }

                override fun onError(e: Throwable) {
                    // On this path the failure is recorded in Crashlytics without checking the
                    // build flag, and the rows are then handled without a timestamp.
                    val serverException = ServerErrorException(e)
                    FirebaseCrashlytics.getInstance().recordException(serverException)
                    handleOnError(context, commandFeedbackModelList)
                }

                override fun onComplete() {}
            })
    }

    fun sendExceptionFeedback(
        context: Context,
        commandFeedbackModel: CommandFeedbackModel,
        e: Throwable
    ) {
        FirebaseCrashlytics.getInstance().recordException(e)
        // The model is marked with the error before it is sent like any other feedback.
        commandFeedbackModel.error(e)
        sendFeedback(context, commandFeedbackModel)
    }

    @SuppressLint("CheckResult")
    internal fun handleOnNext(
        context: Context,
        commandFeedbackModelList: List<CommandFeedbackModel>
    ) {
        val repository = EmmRepository.getInstance(context)
        // Entries without a UUID are dropped. If none are left, no query runs.
        val uuidList =
            commandFeedbackModelList.filter { !it.commandUuid.isNullOrEmpty() }
                .map { it.commandUuid }

        if (uuidList.isEmpty()) {
            return
        }

        // Builds a WHERE fragment of substring matches. For example, UUIDs a1 and b'2 give: data
        // LIKE '%a1%' OR data LIKE '%b''2%'.
        var querySyntax = uuidList.joinToString(
            prefix = "data LIKE ",
            separator = " OR data LIKE ",
            // single quotes are doubled so the value stays inside the SQL literal
            transform = { "'%${it.replace("'", "''")}%'" }
        )

        AppExecutors.getInstance()
            .others()
            .execute {
                val debugList = repository.getDebugItemByUUIDList(querySyntax)

                for (debug: DebugItem in debugList) {
                    // The stored command name is mapped to a CommandBase. A null result is
                    // skipped.
                    val command = getCommandBase(debug.data["command"] as String?)
                    command?.runAfterFeedback(context)
                    // Stamped with the local date-time in ISO form, with no time zone.
                    debug.feedbackSentAt = LocalDateTime.now().toString()
                }

                // All matched rows are saved in one batch after the loop.
                repository.updateDebugItemWithFeedbackSentAt(debugList)
            }
    }

    @SuppressLint("CheckResult")
    internal fun handleOnError(
        context: Context,
        commandFeedbackModelList: List<CommandFeedbackModel>
    ) {
        val repository = EmmRepository.getInstance(context)
        val uuidList =
            commandFeedbackModelList.filter { it.commandUuid.isNotEmpty() }
                .map { it.commandUuid }

        if (uuidList.isEmpty()) {
            return
        }

        var querySyntax = uuidList.joinToString(
            prefix = "data LIKE ",
            separator = " OR data LIKE ",
            // single quotes are doubled so the value stays inside the SQL literal
            transform = { "'%${it.replace("'", "''")}%'" }
        )

        AppExecutors.getInstance()
            .others()
            .execute {
                // Same lookup as the success path. Here the after-feedback step runs, but
                // feedbackSentAt is left unset.
                val debugList = repository.getDebugItemByUUIDList(querySyntax)

                for (debug: DebugItem in debugList) {
                    val command = getCommandBase(debug.data["command"] as String?)
                    command?.runAfterFeedback(context)
                }
            }
    }

    private fun getCommandBase(commandName: String?): CommandBase? {
        return CommandBase.buildNew(CommandEnum.getByDesc(commandName))
    }
}
