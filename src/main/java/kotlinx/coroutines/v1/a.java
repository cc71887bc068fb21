/*
 * Static helpers that hand a unit value on through f_2 and route any Throwable thrown during that
 * step to the completion's resumeWith, so failures reach the completion as results rather than
 * propagating. a passes a null handler and mask 2 to f_2.c, while b hands its onCancellation to
 * f_2.b.
 */
package kotlinx.coroutines.v1;

import kotlin.Result;
import kotlin.coroutines.c;
import kotlin.j_2;
import kotlin.m_2;
import kotlin.q.b.l_2;
import kotlin.q.b.p;

import kotlinx.coroutines.internal.f_2;

public final class a {
    // Resumes the intercepted continuation; a failure while starting is reported to the completion
    public static final void a(
            c<? super m_2> continuation, c<?> completion) {
        try {
            c intercepted = kotlin.coroutines.intrinsics.a.b(continuation);
            Result.a companion = Result.e;
            m_2 unit = m_2.a;
            Result.a(unit);
            f_2.c(intercepted, unit, (l_2)null, 2, (Object)null);
        } catch (Throwable error) {
            Result.a companion = Result.e;
            Object failure = j_2.a(error);
            Result.a(failure);
            completion.resumeWith(failure);
        }

    }

    // Default-argument variant of b: bit 4 of the mask drops the cancellation handler
    public static void c(
            p block,
            Object receiver,
            c completion,
            l_2 onCancellation,
            int mask,
            Object marker) {
        // For example, mask 6 has bit 4 set, so onCancellation becomes null, while mask 2 keeps
        // the handler that was passed in.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        b(block, receiver, completion, onCancellation);
    }

    public static final <R, T> void b(
            p<? super R, ? super c<? super T>, ? extends Object> block,
            R receiver,
            c<? super T> completion,
            l_2<? super Throwable, m_2> onCancellation) {
        try {
            c intercepted = kotlin.coroutines.intrinsics.a.b(kotlin.coroutines.intrinsics.a.a(block, receiver, completion));
            Result.a companion = Result.e;
            m_2 unit = m_2.a;
            Result.a(unit);
            f_2.b(intercepted, unit, onCancellation);
        } catch (Throwable error) {
            Result.a companion = Result.e;
            Object failure = j_2.a(error);
            Result.a(failure);
            completion.resumeWith(failure);
        }

    }
}
