package com.dratanix;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.appcompat.app.AppCompatActivity;

public final class PopupActivity extends AppCompatActivity {
    public static final int CONTAINER_VIEW_ID = View.generateViewId();

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            int intExtra = getIntent().getIntExtra("com.dratanix.extra.LAYOUT", 0);
            if (intExtra == 0) {
                String stringExtra = getIntent().getStringExtra("kc");
                if (stringExtra == null) {
                    stringExtra = "";
                }
                if (stringExtra.length() == 0) {
                    finish();
                    return;
                }
                FragmentContainerView fragmentContainerView = new FragmentContainerView(this);
                fragmentContainerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                int i = CONTAINER_VIEW_ID;
                fragmentContainerView.setId(i);
                setContentView(fragmentContainerView);
                Bundle extras = getIntent().getExtras();
                Class<?> fragmentClass = Class.forName(stringExtra, false, getClassLoader());
                if (!Fragment.class.isAssignableFrom(fragmentClass)) {
                    finish();
                    return;
                }
                Object newInstance = fragmentClass.getConstructor(new Class[0]).newInstance(new Object[0]);
                Fragment fragment = newInstance instanceof Fragment ? (Fragment) newInstance : null;
                if (fragment == null) {
                    finish();
                    return;
                }
                fragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction().add(i, fragment, null).commit();
                return;
            }
            setContentView(intExtra);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
