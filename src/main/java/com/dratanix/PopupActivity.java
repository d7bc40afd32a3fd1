/*
 * Shows either a layout or a fragment named by the launching intent. A nonzero layout extra is set
 * directly as the content. Otherwise the "kc" extra names a class that must be a Fragment; it is
 * created through its public no-argument constructor, receives all intent extras as arguments, and
 * is added to a full-screen container. A missing name or a non-Fragment class finishes the
 * activity.
 */
package com.dratanix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.appcompat.app.AppCompatActivity;

public final class PopupActivity extends AppCompatActivity {
    /**
     * Generated once when the class loads and shared by all instances, so the container and the
     * add transaction use the same id.
     */
    public static final int CONTAINER_VIEW_ID = View.generateViewId();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            int layoutId = getIntent().getIntExtra("com.dratanix.extra.LAYOUT", 0);
            // Zero is the getIntExtra default, meaning no layout was passed.
            if (layoutId == 0) {
                String fragmentClassName = getIntent().getStringExtra("kc");
                if (fragmentClassName == null) {
                    fragmentClassName = "";
                }
                if (fragmentClassName.length() == 0) {
                    finish();
                    return;
                }
                FragmentContainerView fragmentContainerView = new FragmentContainerView(this);
                fragmentContainerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fragmentContainerView.setId(CONTAINER_VIEW_ID);
                setContentView(fragmentContainerView);
                Bundle extras = getIntent().getExtras();
                // Loading without initialisation keeps static initialisers from running before the
                // Fragment check.
                Class<?> fragmentClass = Class.forName(fragmentClassName, false, getClassLoader());
                if (!Fragment.class.isAssignableFrom(fragmentClass)) {
                    finish();
                    return;
                }
                // A class without a public no-argument constructor throws here, and that failure
                // leaves through rethrow.
                Object newInstance = fragmentClass.getConstructor().newInstance();
                Fragment fragment = newInstance instanceof Fragment ? (Fragment) newInstance : null;
                if (fragment == null) {
                    finish();
                    return;
                }
                // The arguments are the whole extras bundle, including the "kc" and layout
                // entries.
                fragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction().add(CONTAINER_VIEW_ID, fragment, null).commit();
                return;
            }
            setContentView(layoutId);
        } catch (Throwable th) {
            // Any throwable, reflection errors included, leaves onCreate unchanged rather than
            // wrapped.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
