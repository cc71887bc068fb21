/*
 * Immutable holder for one int, set once in the constructor.
 */
package app.model;

public final class IntValue {
    private final int value;

    public final int getValue() {
        return this.value;
    }

    public IntValue(int value) {
        this.value = value;
    }
}
