/*
 * Declares a one-method contract that turns four separately typed arguments into one result of
 * type R.
 */
package app.functions

interface QuaternaryFunction<T1, T2, T3, T4, R> {
    fun apply(first: T1, second: T2, third: T3, fourth: T4): R
}
