/*
 * Shows three debug tabs over a ViewPager2 whose pages come from DebugFragmentStateAdapter.
 * TabLayoutMediator asks for a label for each position the adapter reports, and attach() links tab
 * selection and paging both ways.
 */
package br.com.ralvalio.connectemm.view.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.view.adapters.DebugFragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class CommandOverviewActivity : FragmentActivity() {
    
    private lateinit var demoCollectionAdapter: DebugFragmentStateAdapter
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_command_overview)

        demoCollectionAdapter = DebugFragmentStateAdapter(this)
        viewPager = findViewById(R.id.pager)
        viewPager.adapter = demoCollectionAdapter

        val tabLayout: TabLayout = findViewById(R.id.tabs)

        // Labels are fixed by position, so if the adapter reports more than three pages, the extra
        // tabs get an empty title.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Duplicatas"
                1 -> "Qtd Comandos"
                2 -> "Feedback"
                else -> ""
            }
        }.attach()

        // Copies this activity's own title onto the toolbar.
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = this@CommandOverviewActivity.title
        }
    }
}
