/*
 * Runs a suspending block with a receiver on the calling thread without dispatching. Function a
 * reports the outcome to a completion continuation, while b runs inside a ScopeCoroutine and
 * returns the outcome directly or COROUTINE_SUSPENDED.
 */
@file:JvmName("b")

package kotlinx.coroutines.v1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Starts the block in the current thread with the completion's context and resumes the completion
// unless the block suspended.
fun <R, T> a(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    probeCoroutineCreated<T>(completion)
    val result = try {
        val context = completion.context
        // The completion's thread-context elements apply only while the block runs synchronously;
        // the finally restores the old values even when it throws.
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // Exceptions thrown before the first suspension reach the completion, not the caller.
        completion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so resuming here as well would
    // complete it twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resumeWith(Result.success(result as T))
    }
}

// Runs the block undispatched in the scope; returns COROUTINE_SUSPENDED or the scope's final state.
fun <T, R> b(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // If children are still active the scope is not complete, so the call reports itself as
    // suspended and the result arrives when they finish.
    val state = scope.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
            throw recoverStackTrace(state.cause, scope.uCont)
    }
    return state.unboxState()
}
