/*
 * Generic callback contract with one method each for a c, an item of type T, a Throwable, and
 * completion.
 */
package l.a;

public interface b<T> {
    void d(c subscription);

    void c(T item);

    void a(Throwable error);

    void onComplete();
}
