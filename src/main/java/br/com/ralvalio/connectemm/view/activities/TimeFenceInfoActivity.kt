/*
 * Lists the stored time fences and applies them again on request. onCreate parses the JSON array
 * from shared preferences with Gson into timeFences. It appends each fence's applications to one
 * text view and each day and time window to another. applyTimeFence clears the current fence
 * through TimeFenceUtil, then applies timeFences and shows a toast from the TimeFenceFinish
 * callback.
 */
package br.com.ralvalio.connectemm.view.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.Days
import br.com.ralvalio.connectemm.model.TimeFence
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.util.TimeFenceUtil
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import com.google.gson.Gson
import java.util.Arrays

class TimeFenceInfoActivity : BaseAppCompatActivity() {
    private lateinit var mButtonApply : Button

    private lateinit var mContext : Context

    private lateinit var mTextViewApplications: TextView

    private lateinit var mTextViewDaysAndTime: TextView

    private lateinit var mTextViewTitle: TextView

    /**
     * Assigned only when non-empty JSON is found; applyTimeFence reads it.
     */
    private lateinit var timeFences: Array<TimeFence>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_fence_info)

        mTextViewApplications = findViewById<TextView>(R.id.time_fence_applications)

        mTextViewDaysAndTime = findViewById<TextView>(R.id.time_days_and_hours)

        mTextViewTitle = findViewById<TextView>(R.id.text_view_title)

        mButtonApply = findViewById(R.id.button_apply)

        val jsonTimeFence = SharedPreferencesUtil.getJsonTimeFence(this)

        Log.i(TAG, "showCurrentTimeFence: $jsonTimeFence")

        if (jsonTimeFence != null && jsonTimeFence.isNotEmpty()) {
            timeFences = Gson().fromJson(jsonTimeFence, Array<TimeFence>::class.java)



             for (fence in timeFences) {

                 // arrayListOf wraps the applications collection as a single element, so this
                 // outer loop runs once per fence.
                 for (applications in arrayListOf(fence.applications)) { //itera o array das applications associadas ao timefence
                     for (app in applications) {
                         // Strips the "app:" prefix, so "app:com.example.mail" is shown as
                         // "com.example.mail", one per line.
                         mTextViewApplications.append("${app.replace("app:", "") }\n")
                     }
                 }

                 for (day in fence.days) { //itera o array de day associados ao timefence
                     val dayOfWeek = day.dayOfWeekIntValue
                     for (time in day.times) { // itera o array de hora associado ao dia
                         val applicationsArray = fence.applications.toTypedArray()
                         Log.i(TAG,"aplicativos para aplicar o time fence : ${Arrays.toString(applicationsArray) }")
                         // One line per time window of a day, with the day name taken from
                         // Days.getPTValue.
                         mTextViewDaysAndTime.append("Dia :  ${Days.getPTValue(dayOfWeek)}  Início ${time.start}  Fim ${time.end} \n")
                     }
                 }

             }
        } else {
            mTextViewTitle.text = getString(R.string.withoutTimeFence)
            // With no stored fences, the title says so and the apply button is hidden.
            mButtonApply.visibility  = View.GONE
        }
    }

    /**
     * The View parameter is unused; the method clears the current fence, then applies timeFences
     * exactly as parsed in onCreate.
     */
    fun applyTimeFence(v: View) {

        Log.i(TAG, "apply Time Fence")

        TimeFenceUtil.removeCurrentTimeFence(this@TimeFenceInfoActivity)


        // The toast is shown only when TimeFenceUtil calls timeFencefinish on this callback.
        TimeFenceUtil.applyTimeFence(this@TimeFenceInfoActivity,timeFences, object : TimeFenceFinish {
            override fun timeFencefinish() {
                Toast.makeText(this@TimeFenceInfoActivity,"Time Fence Aplicado com Sucesso", Toast.LENGTH_LONG).show()
            }
        })

    }

    companion object {
        private const val TAG = "#EMM TimeFncInfActvt"
    }

}
