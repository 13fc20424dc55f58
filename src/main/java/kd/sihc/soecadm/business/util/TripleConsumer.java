/*
 * Functional interface that takes three arguments and returns nothing.
 */
package kd.sihc.soecadm.business.util;

/**
 * 自定义的Java8接口,带3个参数的Consumer
 *
 */
@FunctionalInterface
public interface TripleConsumer<T, U, R> {
    void accept(T t, U u, R r);
}
