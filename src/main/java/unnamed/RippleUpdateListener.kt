package unnamed

import android.animation.ValueAnimator
import lib.ui.MapSpotView

/** Moves the map spot's ripple with its animator. */
class RippleUpdateListener(private val view: MapSpotView, private val action: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.rippleProgress = animation.animatedValue as Float
        view.invalidate()
    }
}
