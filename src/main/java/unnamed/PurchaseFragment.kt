/*
 * Shows a purchase screen: a benefits section followed by a product list, with a loading spinner
 * over it. Products arrive through the activity-scoped view model's LiveData, and messages from
 * its flow appear as alert dialogs; either one hides the spinner. Tapping a product shows the
 * spinner again and opens its URL in a Custom Tab started through the result launcher. When that
 * tab's activity returns, the launcher's callback hides the spinner.
 */
package unnamed

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratanix.R

import kotlinx.coroutines.launch

class PurchaseFragment : Fragment() {
    /**
     * The returned result is ignored, and returning from the tab only hides the spinner that was
     * shown when a product was tapped.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { setSpinnerVisible(false) }
    /**
     * This is scoped to the host activity, so the fragment shares the same instance with that
     * activity.
     */
    val viewModel by activityViewModels<PurchaseViewModel>()
    lateinit var toolbar: Toolbar

    lateinit var benefitsAdapter: SectionAdapter
    lateinit var productsAdapter: MixedAdapter
    /**
     * This stays null until onViewCreated runs, and until then setSpinnerVisible does nothing.
     */
    var spinnerStub: View? = null
    var agreementView: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_iap, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }

        spinnerStub = view.findViewById(R.id.spinner_stub)
        // The spinner stays up until the first product list or message arrives.
        setSpinnerVisible(true)

        benefitsAdapter = SectionAdapter().apply { items = emptyList() }
        // The click callback receives the product's URL; the spinner is shown before the tab
        // opens, and the launcher result later hides it.
        productsAdapter = MixedAdapter { url ->
            setSpinnerVisible(true)
            openCustomTab(url)
        }
        view.findViewById<RecyclerView>(R.id.listView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Benefit rows come first, then product rows, in one scrolling list.
            adapter = ConcatAdapter(benefitsAdapter, productsAdapter)
        }

        agreementView = view.findViewById(R.id.agreement)
        agreementView?.run {
            // Without a movement method, links in the agreement text would not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Observing with the view's lifecycle drops the observer when the view is destroyed, even
        // if the fragment stays alive.
        viewModel.liveData.observe(viewLifecycleOwner, Observer { products ->
            setSpinnerVisible(false)
            productsAdapter.submitList(products)
        })

        // Collection runs in the view lifecycle scope, so it is cancelled together with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messages.collect { message ->
                setSpinnerVisible(false)
                showAlert(message, null)
            }
        }
    }

    fun openCustomTab(url: String) {
        try {
            // Nothing is launched when the fragment has no context.
            val context = context ?: return

            val builder = CustomTabsIntent.Builder()
            builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            // OR with Color.BLACK sets the alpha byte to full, so the bars are opaque; for
            // example, 0x80FFFFFF becomes 0xFFFFFFFF.
            val color = ContextCompat.getColor(context, R.color.mainBackground) or Color.BLACK
            // toolbar and navigation bar share the screen background color
            builder.setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder().setToolbarColor(color).setNavigationBarColor(color).build()
            )
            builder.setDownloadButtonEnabled(false)
            builder.setBookmarksButtonEnabled(false)
            builder.setInstantAppsEnabled(false)
            builder.setShowTitle(true)

            val tabIntent = builder.build().intent
            tabIntent.data = Uri.parse(url)
            // Going through activityLauncher is what makes the return from the tab trigger the
            // callback that hides the spinner.
            activityLauncher.launch(tabIntent)
        } catch (e: Throwable) {
            // No tab opened, so no result will hide the spinner.
            setSpinnerVisible(false)
        }
    }

    fun showAlert(message: String, title: String?) {
        try {
            // When the fragment is detached, no dialog is built.
            AlertDialog.Builder(context ?: return,
                R.style.ThemeOverlay_DrataNix_AlertDialog
            ).apply {
                title?.let { setTitle(it) }
                setMessage(message)
                // The empty handler still adds the button, which dismisses the dialog.
                setPositiveButton(R.string.ok) { _, _ ->
                }
                // Any dismissal, by button or otherwise, hides the spinner.
                setOnDismissListener {
                    setSpinnerVisible(false)
                }
            }.create().show()
        } catch (e: Throwable) { }
    }
    fun setSpinnerVisible(visible: Boolean) {
        spinnerStub?.apply {
            if (visible) {
                visibility = View.VISIBLE
            } else {
                // GONE rather than INVISIBLE removes the spinner from layout as well as from view.
                visibility = View.GONE
            }
        }
    }
}
