/*
 * Abstract receiver that producers push values of type T to through update.
 */
package com.bravimex.weather3.Handler;

public abstract class IHandler<T> {
    public abstract void update(T data);
}
