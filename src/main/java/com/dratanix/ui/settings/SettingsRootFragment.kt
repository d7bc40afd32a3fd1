/*
 * Builds the settings home as a vertical stack of four child fragments: account, general, privacy
 * and help. onCreateView adds one FragmentContainerView to cardList for each id in sectionIds.
 * onViewCreated then adds, in a single commit, only the child fragments whose container is still
 * empty, so children restored by the child fragment manager are not added twice.
 */
package com.dratanix.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import com.dratanix.R
import unnamed.AccountSettingsFragment
import unnamed.GeneralSettingsFragment
import unnamed.PrivacySettingsFragment
import unnamed.SettingsHelpFragment

class SettingsRootFragment : Fragment() {
    /**
     * These ids are generated once, when the companion object is first used. They stay the same
     * across recreations of this fragment within the process, which lets restored children find
     * their containers again. The order of sectionIds sets the order of the cards from top to
     * bottom.
     */
    companion object {
        val firstSectionId = View.generateViewId()
        val secondSectionId = View.generateViewId()
        val thirdSectionId = View.generateViewId()
        val fourthSectionId = View.generateViewId()
        val sectionIds = listOf(
            firstSectionId,
            secondSectionId,
            thirdSectionId,
            fourthSectionId,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment.
        val view = inflater.inflate(R.layout.fragment_settings_root, container, false)
            ?: return null
        val cardList = view.findViewById<LinearLayout>(R.id.cardList)
        for (resId in sectionIds) {
            val v = FragmentContainerView(requireContext()).apply {
                id = resId
                // Each container fills the width and wraps its child's height, so the cards stack
                // one after another in cardList.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            cardList.addView(v)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If this fragment is being re-created from a previous saved state, there
        // is a chance that the fragments were already added so don't re-add them.
        val fragmentsToAdd = mutableMapOf<Int, Fragment>()

        // getFragment returns null when the container holds no fragment yet. Only in that case is
        // a new section fragment queued.
        if (this.view?.findViewById<FragmentContainerView>(firstSectionId)?.getFragment<Fragment?>() == null) {
            fragmentsToAdd[firstSectionId] = AccountSettingsFragment()
        }
        if (this.view?.findViewById<FragmentContainerView>(secondSectionId)?.getFragment<Fragment?>() == null) {
            fragmentsToAdd[secondSectionId] = GeneralSettingsFragment()
        }
        if (this.view?.findViewById<FragmentContainerView>(thirdSectionId)?.getFragment<Fragment?>() == null) {
            fragmentsToAdd[thirdSectionId] = PrivacySettingsFragment()
        }
        if (this.view?.findViewById<FragmentContainerView>(fourthSectionId)?.getFragment<Fragment?>() == null) {
            fragmentsToAdd[fourthSectionId] = SettingsHelpFragment()
        }

        if (fragmentsToAdd.isEmpty()) {
            return
        }
        // All missing sections are added in one transaction that is kept off the back stack, so
        // pressing Back never removes them.
        childFragmentManager.commit {
            disallowAddToBackStack()
            fragmentsToAdd.forEach {
                add(it.key, it.value)
            }
        }
    }
}
