package br.com.ralvalio.connectemm.util

import com.google.firebase.perf.FirebasePerformance

/**
 * Class that serves as utility to monitor Jobscheduler execution
 */
object PerformanceUtil {

    /**
     * These names identify traces, so renaming one starts a separate series under the new name.
     */
    const val TRACE_CANCEL_JOBS_INSTALL_PENDING = "cancelJobsInstallPending"
    const val TRACE_CANCEL_ALL_JOBS = "cancelAllJobs"
    const val TRACE_CREATE_JOB_FOR_COMMAND_INVENTORY = "createJobForCommandInventory"
    const val TRACE_CREATE_JOB_FOR_COMMAND_LOCATION = "createJobForCommandLocation"
    const val TRACE_CREATE_JOB_FOR_REFRESH_TOKEN = "createJobForRefreshToken"
    const val TRACE_CREATE_JOB_FOR_ADD_NEW_APPLICATION = "createJobForAddNewApplication"
    const val TRACE_CREATE_JOB_FOR_REMOVE_APPLICATION = "createJobForRemoveApplication"
    const val TRACE_GET_ALL_PENDING_JOBS = "getAllPendingJobs"
    const val TRACE_COUNT_NUMBER_OF_JOBS = "countNumberOfJobs"

    /**
     * Method that increments the number of traces throughout the Jobs execution.
     * @param traceName (mandatory) The name of the task that will run for computational metrics
     */
    fun incrementJobExecution(traceName: String) {
        // Each call creates a fresh trace that is stopped immediately. Its duration is near zero;
        // only execution_times, incremented by 1, carries the count.
        val perfTrace = FirebasePerformance.getInstance().newTrace(traceName)
        perfTrace.start()
        perfTrace.incrementMetric("execution_times", 1)
        perfTrace.stop()
    }
}
