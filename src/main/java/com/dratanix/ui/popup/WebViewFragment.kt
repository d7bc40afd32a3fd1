package com.dratanix.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dratanix.R
import unnamed.DebugWebViewClient
import unnamed.FragmentWebChromeClient
import unnamed.WebViewNavigationListener

class WebViewFragment : Fragment() {
    lateinit var toolbar: Toolbar
    var webView: WebView? = null
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onDestroy() {
        // release webview memory
        webView?.destroy()
        // Clearing the reference makes later onPause/onResume calls skip the destroyed WebView
        // through their safe calls.
        webView = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The view goes while the fragment may stay on the back stack; a new view brings its own.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // The WebView pauses after super.onPause, the reverse of onResume, where it resumes before
        // super.onResume.
        webView?.onPause()
    }

    override fun onResume() {
        webView?.onResume()

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        toolbar.setNavigationOnClickListener(WebViewNavigationListener(this, 13))

        // Set up the webview
        webView = view.findViewById(R.id.webview)

        // webView stays null if the layout has no R.id.webview, and then no settings are applied.
        webView?.let {
            // JavaScript applies to every page this view loads.
            it.settings.javaScriptEnabled = true
            it.overScrollMode = View.OVER_SCROLL_ALWAYS
            it.webViewClient = DebugWebViewClient()
            it.webChromeClient = FragmentWebChromeClient(this)
            // The page to show: an address, or a string resource holding one.
            when (val url = arguments?.get("url")) {
                is String -> it.loadUrl(url)
                is Int -> it.loadUrl(getString(url))
            }
        }
    }
}
