/*
 * Callback contract for order clicks, taking a type string and a list position.
 */
package com.sollafen.utlobdriver.home.interfaces

interface OrderInterface {
    fun onOrderClick(type: String, position: Int)
}
