/*
 * Checks how MagnetAccess requests end when they outrun their deadline or are cancelled. The fake
 * backend's latency holds each request in flight.
 */
package com.dratanix

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.ApiException

class MagnetAccessTest : AppTest() {
    @Test
    fun aRequestPastItsDeadlineIsDroppedWithMinus125() {
        // A latency of 300 ms against a 50 ms deadline makes the call fail with ApiException code
        // -125, and nothing reaches the backend.
        Backend.latencyMillis = 300
        MagnetAccess.deadlineMillis = 50
        val e = assertThrows(ApiException::class.java) {
            runBlocking { MagnetAccess.sendFeedback("Question", "hello") }
        }
        assertEquals(-125, e.code)
        assertTrue(Backend.events.none { it.startsWith("feedback") })
    }

    @Test
    fun cancellingARequestCancelsItsDeadline() {
        Backend.latencyMillis = 300
        runBlocking {
            val job = launch { MagnetAccess.sendFeedback("Question", "hello") }
            delay(50)
            job.cancelAndJoin()
        }
        // Waits past the 300 ms latency, so a request that had kept running would have logged its
        // feedback by now.
        Thread.sleep(500)
        // Its handle was dropped, so the answer never reached the backend.
        assertTrue(Backend.events.none { it.startsWith("feedback") })
        // While a request that ran its course does.
        runBlocking { MagnetAccess.sendFeedback("Question", "hello") }
        assertEquals(listOf("feedback:Question,hello"), Backend.events.filter { it.startsWith("feedback") })
    }
}
