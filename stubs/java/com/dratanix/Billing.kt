// Stand-in for the payment provider (outside code); see README.
package com.dratanix

import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the payment provider behind the web checkout (outside code). Every order is
 * unpaid; only a test's own call to markPaid pays one.
 */
object Billing {
    private val paid: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun markPaid(orderId: String) {
        paid += orderId
    }

    fun isPaid(orderId: String) = orderId in paid
}
