/*
 * Lazily creates a native handle via ctor on first use and frees it via dtor on close or
 * finalization, both under the instance lock.
 */
package io.gallero.core

abstract class SelfDisposable : AutoCloseable {

    private var nativeImplPtr = 0L

    abstract fun ctor(): Long

    abstract fun dtor(nativeImplPtr: Long)

    @Synchronized
    fun <T> runDisposing(block: (Long) -> T): T {
        // A closed instance rebuilds its handle on the next call.
        if (nativeImplPtr == 0L) nativeImplPtr = ctor()
        return block(nativeImplPtr)
    }

    @Synchronized
    override fun close() {
        if (nativeImplPtr != 0L) dtor(nativeImplPtr)
        nativeImplPtr = 0L
    }

    protected fun finalize() = close()

    companion object {
        init {
            System.loadLibrary("gallero")
        }
    }
}
