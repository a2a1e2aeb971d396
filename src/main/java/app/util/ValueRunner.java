package app.util;

/**
 * 执行一个供应者并返回它的结果。
 */
public interface ValueRunner {
    /**
     * 执行给定的供应者，并返回它的结果。
     */
    <T> T runSupplier(Supplier<T> supplier);

    /**
     * 供应者接口。
     */
    interface Supplier<T> {
        /**
         * 返回一个值。
         */
        T get();
    }
}
