/*
 * Applies a system update policy from a command's data map, but only when the app is device owner
 * on API 23 or later. internalRun reads the "policy" value and matches it without regard to case
 * against automatic, postponed or windowed; for windowed it converts "startTime" and "endTime"
 * from "HH:mm" to minutes since midnight. On API 28 and later an optional "freezes" JSON array is
 * parsed into PeriodModel entries, turned into FreezePeriod month-day ranges and attached before
 * setPolicy hands the policy to DevicePolicyManager. mContext is stored at the start of
 * internalRun and read later by setPolicy, so setPolicy only works after internalRun. Validation
 * and security failures are only recorded to Crashlytics when it is enabled.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation

import android.app.admin.FreezePeriod
import android.app.admin.SystemUpdatePolicy
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import br.com.ralvalio.connectemm.BuildConfig
import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.model.PeriodModel
import br.com.ralvalio.connectemm.util.ConnectEMMUtil
import br.com.ralvalio.connectemm.util.DateTimeUtil

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.time.MonthDay

class CommandAddSystemUpdateConfiguration : CommandBase() {

    private var mContext: Context? = null

    override fun internalRun(context: Context) {
        mContext = context
        if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val data = getData()
                val policies = data[KEY_POLICY]
                // Stays null for a missing or unknown policy value, in which case the run does
                // nothing.
                var policy: SystemUpdatePolicy? = null

                if (policies.equals(AUTOMATIC, true)) {
                    policy = SystemUpdatePolicy.createAutomaticInstallPolicy()
                } else if (policies.equals(POSTPONED, true)) {
                    policy = SystemUpdatePolicy.createPostponeInstallPolicy()
                } else if (policies.equals(WINDOWED, true)) {
                    val startTimeStr = data[KEY_START_TIME]
                    val endTimeStr = data[KEY_END_TIME]
                    // Both time keys must be present, since a missing one throws on the !!
                    // operator; for example "02:30" becomes 150 minutes.
                    policy = SystemUpdatePolicy.createWindowedInstallPolicy(
                        startTimeStr!!.toMins(),
                        endTimeStr!!.toMins()
                    )
                }

                if (policy != null) {
                    if (isFreezeAvailable()) {
                        setFreezePeriodToPolicy(data, policy)
                    }
                    setPolicy(policy)
                }
            }
        }
    }

    private fun setFreezePeriodToPolicy(
        data: MutableMap<String, String>,
        policy: SystemUpdatePolicy
    ) {
        data[KEY_FREEZES].also {
            // An absent or empty freezes value leaves the policy without freeze periods.
            if (TextUtils.isEmpty(it)) return

            val type = object : TypeToken<List<PeriodModel>>() {}.type
            val periodModelList: List<PeriodModel> = Gson().fromJson(it, type) ?: return

            // A null result means one period had an unparsable date, so none of the periods are
            // applied.
            val freezePeriods = getFreezePeriodList(periodModelList) ?: return

            try {
                // If the periods fail validation they are dropped, but the policy itself is still
                // applied afterwards by internalRun.
                policy.setFreezePeriods(freezePeriods)
            } catch (vfe: SystemUpdatePolicy.ValidationFailedException) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance().recordException(vfe)
            }
        }
    }

    private fun getFreezePeriodList(periodModelList: List<PeriodModel>) : List<FreezePeriod>? {
        val freezePeriods = mutableListOf<FreezePeriod>()
        // The return null inside this inline lambda leaves the whole function, discarding any
        // periods already built.
        periodModelList.forEachIndexed { _, periodModel ->
            val start = DateTimeUtil.getPairMonthDayFromString(periodModel.startTime, "yyyy-MM-dd'T'")
                ?: return null
            val end = DateTimeUtil.getPairMonthDayFromString(periodModel.endTime, "yyyy-MM-dd'T'")
                ?: return null

            // Each pair is read as month first and day second; MonthDay.of throws for values out
            // of range such as month 13.
            val startMonthDay = MonthDay.of(start.first, start.second)
            val endMonthDay = MonthDay.of(end.first, end.second)

            freezePeriods.add(FreezePeriod(startMonthDay, endMonthDay))
        }
        return freezePeriods
    }

    private fun setPolicy(policy: SystemUpdatePolicy) {
        Log.i(TAG, "setPolicy $policy")
        val devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(mContext)
        val adminComponentName = ConnectEMMUtil.getAdminComponentName(mContext)

        try {
            devicePolicyManager.setSystemUpdatePolicy(adminComponentName, policy)
        } catch (se: SecurityException) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance().recordException(se)
        } catch (iae: IllegalArgumentException) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance().recordException(iae)
        }
    }

    override fun runAfterFeedback(context: Context) {
        //Feedback not required
    }

    companion object {
        private const val TAG = "#EMM CmdAddSysUpdtCnf"

        private const val KEY_POLICY = "policy"
        private const val KEY_START_TIME = "startTime"
        private const val KEY_END_TIME = "endTime"
        private const val KEY_FREEZES = "freezes"

        private const val AUTOMATIC = "Automatic"
        private const val POSTPONED = "Postponed"
        private const val WINDOWED = "Windowed"

        /**
         * Freeze periods need API 28; on older versions they are skipped and only the base policy
         * is set.
         */
        fun isFreezeAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    // Converts "HH:mm" into minutes since midnight
    private fun String.toMins(): Int {
        // Expects "HH:mm", so "08:15" splits into 8 and 15 and gives 495; a value without a colon
        // makes it[1] throw.
        this.split(":").also {
            return it[0].toInt() * 60 + it[1].toInt()
        }
    }
}
