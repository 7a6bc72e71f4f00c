/*
 * JActivity and JFragment call attachV when created and detachV when destroyed.
 */
package jmvp.mvp;

/**
 * A presenter bound to one view at a time.
 */
public interface IPresent<V> {
    void attachV(V view);

    void detachV();
}
