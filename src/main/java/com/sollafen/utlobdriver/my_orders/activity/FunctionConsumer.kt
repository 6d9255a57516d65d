/*
 * Wraps a Kotlin function as an RxJava Consumer, discarding whatever it returns.
 */
package com.sollafen.utlobdriver.my_orders.activity

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(o: Any) {
        function(o)
    }
}
