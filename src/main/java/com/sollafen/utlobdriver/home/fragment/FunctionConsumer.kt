/*
 * Adapts a Kotlin lambda to an RxJava Consumer; each accepted value, including null, is passed on
 * unchanged and the lambda's result is discarded.
 */
package com.sollafen.utlobdriver.home.fragment

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Any) : Consumer<Any> {
    override fun accept(t: Any?) {
        function(t)
    }
}
