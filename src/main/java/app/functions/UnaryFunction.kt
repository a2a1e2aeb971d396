/*
 * Declares a one-method contract that turns a single input of type T into a result of type R.
 */
package app.functions

interface UnaryFunction<T, R> {
    fun apply(input: T): R
}
