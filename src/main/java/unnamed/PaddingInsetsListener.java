/*
 * On each insets dispatch, copies the insets of the configured type straight into the view's
 * padding, replacing earlier padding, and returns the insets unconsumed so child views still see
 * them.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int insetsType;

    public PaddingInsetsListener(int insetsType) {
        this.insetsType = insetsType;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets systemInsets = insets.getInsets(insetsType);
        view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return insets;
    }
}
