/*
 * Innermost area entry, reached through `DriverDataModel.areas`, with every field nullable and
 * defaulting to null.
 */
package com.sollafen.utlobdriver.home.model

data class DriverAreaModel(
    val area_id: Int? = null,
    val name: String? = null,
)
