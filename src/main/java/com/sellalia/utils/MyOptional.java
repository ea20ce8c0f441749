package com.sellalia.utils;

/**
 * Minimal Optional for router services that may be absent: the consumer runs only for a
 * non-null value.
 */
public final class MyOptional<T> {

    private final T value;

    private MyOptional(T value) {
        this.value = value;
    }

    public static <T> MyOptional<T> ofNullable(T value) {
        return new MyOptional<>(value);
    }

    public void ifPresent(MyConsumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
