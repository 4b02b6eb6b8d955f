package com.jaldezo.util;

/**
 * An operation accepting a single input argument.
 *
 * @param <T>
 *         the type of the input to the operation
 */
public interface Consumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param input
     *         the input argument
     */
    void consume(T input);
}
