/*
 * Supplies the pages of a ViewPager2. Position 0 creates a DuplicatesCommandsFragment, 1 a
 * QtdCommandsFragment and 2 a FeedbackCommandsFragment, each built with an empty string argument.
 */
package br.com.ralvalio.connectemm.view.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.ralvalio.connectemm.view.fragment.DuplicatesCommandsFragment
import br.com.ralvalio.connectemm.view.fragment.FeedbackCommandsFragment
import br.com.ralvalio.connectemm.view.fragment.QtdCommandsFragment

class DebugFragmentStateAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
    /**
     * This count must match the when branches in createFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        // The else branch returns a blank Fragment and is reached only if the count grows.
        return when (position) {
            0 -> DuplicatesCommandsFragment("")
            1 -> QtdCommandsFragment("")
            2 -> FeedbackCommandsFragment("")
            else -> Fragment()
        }
    }
}
