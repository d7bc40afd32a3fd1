/*
 * Runs one of five deferred actions chosen by the integer m on the object held in n, returning a
 * result through b(). Case 2 is the largest: it builds a controller for a NavHostFragment, ties it
 * to the fragment's lifecycle and ViewModelStore, adds two navigators, restores saved back-stack
 * state, registers providers that save that state again, and sets the navigation graph. Cases 3
 * and 4 return to a(), which performs a side effect and then gives back the shared value i. Any
 * other m returns n unchanged.
 */
package androidx.lifecycle

import android.os.Parcel

import androidx.navigation.fragment.NavHostFragment

import com.dratanix.R
import com.dratanix.ui.home.HomeFragment

import app.popup.task.IapContentFragment

// Deferred actions, selected by [m], that act on the object held in [n].
public class r0_2(@JvmField val m: Int, @JvmField val n: Any) : f7.g_2(0), e7.a_2 {

    /**
     * Each branch casts n to the type its case expects, so a mismatched m and n pairing fails with
     * a ClassCastException.
     */
    override fun b(): Any {
        // Cases 3 and 4 return this value after their side effect.
        val i = u6.i_2.a
        when (this.m) {
            0 -> return x6.f_2.s(n as e1_2)
            1 -> {
                val the = n as d1.t_2
                return d1.g0_2(the.a, the.u)
            }
            2 -> {
                val fragment = this.n as NavHostFragment
                val innercontext = fragment.p()
                if (innercontext == null) {
                    throw java.lang.IllegalStateException("NavController cannot be created before the fragment is attached".toString())
                }
                var value = d1.f0_2(innercontext)
                // When the fragment is a new owner, the observer r is removed from the previous
                // owner's lifecycle before it is added to the fragment's, so only one lifecycle
                // drives it.
                if (fragment != value.n) {
                    val previousOwner = value.n
                    if (previousOwner != null) {
                        val previousLifecycle = previousOwner.h()
                        if (previousLifecycle != null) {
                            previousLifecycle.b(value.r)
                        }
                    }
                    value.n = fragment
                    fragment.Y.a(value.r)
                }
                val viewModelStore = fragment.e()
                // A different ViewModelStore is accepted only while g is empty, which ties this
                // step to running before any graph is set; otherwise it throws.
                if (value.o != e.c_2(viewModelStore, d1.u_2.e, 0).i(d1.u_2::class.java) as d1.u_2) {
                    if (value.g.isEmpty() == true) {
                        value.o = e.c_2(viewModelStore, d1.u_2.e, 0).i(d1.u_2::class.java) as d1.u_2
                    } else {
                        throw java.lang.IllegalStateException("ViewModelStore should be set before setGraph call".toString())
                    }
                }
                val dialogClass = fragment.V()
                value.u.a(f1.d_2(dialogClass, fragment.o()))
                val frameLayoutClass = fragment.V()
                // An id of 0 or -1 falls back to the default container, so H=0 gives
                // R.id.nav_host_fragment_container while H=5 stays 5.
                val frameId = if (fragment.H == 0 || fragment.H == -1) {
                    R.id.nav_host_fragment_container
                } else fragment.H
                value.u.a(f1.l_2(frameLayoutClass, fragment.o(), frameId))
                // This state is present only when a previous instance saved it, so on a first
                // launch the whole restore block is skipped.
                val navControllerState = fragment.c0.b.a("android-support-nav:fragment:navControllerState")
                if (navControllerState != null) {
                    navControllerState.setClassLoader(innercontext.getClassLoader())
                    value.d = navControllerState.getBundle("android-support-nav:controller:navigatorState")
                    value.e = navControllerState.getParcelableArray("android-support-nav:controller:backStack")
                    // Clearing m first keeps stale entries from surviving alongside the restored
                    // ones.
                    value.m.clear()
                    val backStackDestIds = navControllerState.getIntArray("android-support-nav:controller:backStackDestIds")
                    val backStackIds = navControllerState.getStringArrayList("android-support-nav:controller:backStackIds")
                    // Ids are paired by position: dest ids [7, 9] with ids ["a", "b"] store 7→"a"
                    // and 9→"b".
                    if (backStackDestIds != null && backStackIds != null) {
                        var i = 0
                        val entry = backStackDestIds.iterator()
                        while (entry.hasNext()) {
                            val element = entry.next()
                            value.l.put(element, backStackIds.get(i))
                            i++
                        }
                    }
                    // Each listed id names its own array key, so id "x" reads
                    // "android-support-nav:controller:backStackStates:x" and stores that array's
                    // entries as a set under "x".
                    val listIsImmutable = navControllerState.getStringArrayList("android-support-nav:controller:backStackStates")
                    if (listIsImmutable != null) {
                        val iterator = (listIsImmutable as Iterable<*>).iterator()
                        while (iterator.hasNext()) {
                            val id = iterator.next() as String
                            val parcelableArray2 =
                                navControllerState.getParcelableArray("android-support-nav:controller:backStackStates:" + id)
                            if (parcelableArray2 != null) {
                                val iterator2 = p.l_2(parcelableArray2)
                                val linkedHashSet = v6.g_2(parcelableArray2.size)
                                while (iterator2.hasNext()) {
                                    linkedHashSet.h(iterator2.next() as d1.k_2)
                                }
                                value.m.put(id, linkedHashSet)
                            }
                        }
                    }
                    value.f = navControllerState.getBoolean("android-support-nav:controller:deepLinkHandled")
                }

                // The provider is registered after the restore above has read the same key, so the
                // next save writes the state that was just restored.
                fragment.c0.b.c("android-support-nav:fragment:navControllerState", androidx.activity.f_2(3, value))

                val graphIdState = fragment.c0.b.a("android-support-nav:fragment:graphId")
                if (graphIdState != null) {
                    fragment.j0 = graphIdState.getInt("android-support-nav:fragment:graphId")
                }

                fragment.c0.b.c("android-support-nav:fragment:graphId", androidx.activity.f_2(4, fragment))
                // A graph id restored from saved state takes priority; if it is 0, the id from the
                // fragment arguments is used together with their start-destination arguments, and
                // when both are 0 no graph is set.
                if (fragment.j0 != 0) {
                    value.u((value.B.getValue() as d1.g0_2).b(fragment.j0), null)
                } else {
                    val bundle2 = fragment.q_3
                    var i5 = 0
                    if (bundle2 != null) {
                        i5 = bundle2.getInt("android-support-nav:fragment:graphId")
                    }
                    if (i5 != 0) {
                        value.u((value.B.getValue() as d1.g0_2).b(i5), if (bundle2 != null) bundle2.getBundle("android-support-nav:fragment:startDestinationArgs") else null)
                    }
                }
                return value
            }
            3 -> {
                a()
                return i
            }
            4 -> {
                a()
                return i
            }
            else -> return n
        }
    }

    /**
     * Called by b() for m of 3 and 4; m of 3 takes the first branch, and every other m, including
     * 4, takes the else branch.
     */
    fun a() {
        when (this.m) {
            3 -> {
                this.n as HomeFragment
                val data = Parcel.obtain()
                val mRemote = this.n.serviceBinder
                try {
                    // Sends transaction code 2 with an empty parcel and flag 1, which is
                    // IBinder.FLAG_ONEWAY, so no reply parcel is needed; nothing is sent when
                    // serviceBinder is null.
                    mRemote?.transact(2, data, null, 1)
                } finally {
                    // The finally block returns the parcel to the pool even when transact throws.
                    data.recycle()
                }
            }
            else -> {
                // When the fragment has no activity, nothing happens.
                val activity = (this.n as IapContentFragment).n()
                if (activity != null) {
                    activity.finish()
                }
            }
        }
        return
    }

}
