/*
 * Runs the queued init tasks against a store and returns a snapshot of the value they leave
 * behind. The store's current state is read and seeded into a shared reference. That reference, a
 * mutex and a done flag go into one InitializerScope that every task receives in list order. Once
 * the tasks finish, the flag is set under the lock.
 */
package unnamed

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.sync.Mutex

class MutexGuardedRunner(val thisTwoAreSuperClassesAndSuperCompanionsWhatsTheWinner: StoreEngine?, val currentObject: InitTasks) {

suspend operator fun invoke() : StoreSnapshot {
    val thatsAwkwardInitialQualifHasToBeMutex = Mutex()
    val isLockedAndOnFireWildHandsInterpretersInTheSky = BooleanRef()
    // The engine is unwrapped with !!, so a null engine throws before any task runs.
    val kingX = (thisTwoAreSuperClassesAndSuperCompanionsWhatsTheWinner!!.readState(true) as StoreSnapshot).value
    val sthAbout = ObjectRef<Any?>().apply {
        element = kingX
    }
   val whatTheVillageSayYouLookNervous = InitializerScope(thatsAwkwardInitialQualifHasToBeMutex, isLockedAndOnFireWildHandsInterpretersInTheSky, sthAbout, thisTwoAreSuperClassesAndSuperCompanionsWhatsTheWinner)
   (currentObject.tasks as List<*>?)?.let { list ->
      list.forEach { function ->
         (function as suspend (InitializerScope) -> Any?).invoke(whatTheVillageSayYouLookNervous)
      }
   }
   // The task list is cleared once it has run, so a later call finds null and skips the loop.
   currentObject.tasks = null
   thatsAwkwardInitialQualifHasToBeMutex.lock()
      try {
         // Marks the initialization as finished while holding the lock
         isLockedAndOnFireWildHandsInterpretersInTheSky.element = true
      } finally {
          thatsAwkwardInitialQualifHasToBeMutex.unlock()
      }
   val mayBeNull = sthAbout.element
    // The hash is that of the element after all tasks ran, and a null element gives hash 0 with a
    // null value.
    return StoreSnapshot(mayBeNull?.hashCode() ?: 0, thisTwoAreSuperClassesAndSuperCompanionsWhatsTheWinner.coordinator().currentVersion(), mayBeNull)
}

}
