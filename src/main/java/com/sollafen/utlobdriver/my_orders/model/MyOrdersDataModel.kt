/*
 * Holds a nullable MyOrdersPackageModel list whose field name is the keyword package, so it is
 * escaped.
 */
package com.sollafen.utlobdriver.my_orders.model

data class MyOrdersDataModel(
    val `package`: ArrayList<MyOrdersPackageModel>? = null,
)
