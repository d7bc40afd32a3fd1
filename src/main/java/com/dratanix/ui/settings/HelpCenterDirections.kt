/*
 * Builds navigation directions for HelpCenter's two actions, each an ActionOnlyNavDirections that
 * carries one action id and no arguments.
 */
package com.dratanix.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dratanix.R

/** HelpCenter's actions, as Safe Args would generate them. */
class HelpCenterDirections private constructor() {
    companion object {
        fun launchContactUs(): NavDirections = ActionOnlyNavDirections(R.id.launchContactUs)

        fun launchPrivacy(): NavDirections = ActionOnlyNavDirections(R.id.launchPrivacy)
    }
}
