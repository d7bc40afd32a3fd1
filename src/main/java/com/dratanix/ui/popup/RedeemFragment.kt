/*
 * Redeems a code from the launching intent and shows progress and the result on one screen.
 * onViewCreated binds the views and observes the activity-scoped RedeemViewModel state. It calls
 * redeem with the intent's data URI and the activity referrer unless a result is already held.
 * Each state maps to one of three looks (loading, success or error). Its texts, logo and button
 * label are chosen first, then written to the views in one pass.
 */
package com.dratanix.ui.popup

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.dratanix.R
import kotlinx.coroutines.launch
import unnamed.DoneClickListener
import unnamed.RedeemViewModel

class RedeemFragment : Fragment() {

  private var groupLoading: View? = null
  private var groupResult: View? = null
  private var logo: ImageView? = null
  private var title: TextView? = null
  private var desc: TextView? = null
  private var buttonText: TextView? = null
  private var doneButton: View? = null

  /**
   * Activity scope keeps the result across view recreation, which the start check at the end
   * relies on.
   */
  private val viewModel by activityViewModels<RedeemViewModel>()

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_redeem, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    groupLoading = view.findViewById(R.id.grp_loading)
    groupResult = view.findViewById(R.id.grp_result)
    logo = view.findViewById(R.id.logo)
    title = view.findViewById(R.id.title)
    desc = view.findViewById(R.id.desc)
    doneButton = view.findViewById(R.id.btn_done)
    buttonText = view.findViewById(R.id.btn_text)
    doneButton?.setOnClickListener(DoneClickListener(this, "redeem"))

    desc?.movementMethod = LinkMovementMethod.getInstance()

    viewModel.state.observe(viewLifecycleOwner) { state ->
      val logoDrawable: Drawable?
      val titleText: String
      val errorText: CharSequence?
      val buttonTextValue: String

      // A null state is loading, a state with a null error is success, and anything else is a
      // failure whose message becomes the description.
      when {
        state == null -> {
          titleText = getString(R.string.redeem_code_verification_in_progress_title)
          errorText = ""
          logoDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_hourglass)

          groupLoading?.isVisible = true
          groupResult?.isVisible = false
          doneButton?.isClickable = false

          buttonTextValue = getString(R.string.loading)
        }

        state.error == null -> {
          titleText = getString(R.string.redeem_code_verification_success_title)
          errorText = getString(R.string.redeem_code_verification_success_desc_service_restart)
          logoDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_logo)

          groupLoading?.isVisible = false
          groupResult?.isVisible = true
          doneButton?.isClickable = true

          // The button labels reuse the purchase-verification strings, and the failure label never
          // varies here.
          buttonTextValue = getString(R.string.iap_verification_success_button)
        }

        else -> {
          titleText = getString(R.string.redeem_code_verification_error_title)
          errorText = state.error?.message
          logoDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_iap_sad)

          groupLoading?.isVisible = false
          groupResult?.isVisible = true
          doneButton?.isClickable = true

          buttonTextValue = getString(R.string.iap_verification_error_button)
        }
      }

      // A logo that fails to resolve turns the title into right-aligned all caps; otherwise it is
      // centred.
      title?.let { text ->
        val forceRightGravity = logoDrawable == null
        text.isAllCaps = forceRightGravity
        text.gravity = if (forceRightGravity) Gravity.RIGHT else Gravity.CENTER_HORIZONTAL
        text.text = titleText
      }

      desc?.text = errorText
      // Blank or null text hides the description but keeps its space, since isInvisible uses
      // INVISIBLE, not GONE.
      desc?.isInvisible = errorText.isNullOrBlank()

      // Padding is captured before setImageDrawable and restored after it, keeping the logo's
      // inset unchanged.
      logo?.let { view ->
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom

        view.setImageDrawable(logoDrawable)
        view.setPadding(left, top, right, bottom)
      }

      buttonText?.text = buttonTextValue
    }

    // Ensure we have some referrer value at least as empty string
    val referrer = activity?.referrer?.toString().orEmpty()

    // Start only if not started yet
    val data = activity?.intent?.data ?: return
    // Returns when the intent has no data, or when a non-null state shows a result was already
    // delivered.
    if (viewModel.state.value != null) return

    // Start verification
    val params = arrayOf(data.toString(), referrer)
    // viewModelScope keeps the redeem call running after this view is destroyed; it ends only when
    // the view model is cleared.
    viewModel.viewModelScope.launch {
      viewModel.redeem(params)
    }
  }
}
