/*
 * Holds one package record with sender and receiver contact and address parts, pickup timing,
 * status, costs, assignment, payment details and a list of history entries. The class has no
 * behaviour beyond what a Kotlin data class provides, so callers read the properties and must
 * handle null themselves.
 */
package com.sollafen.utlobdriver.my_orders.model

/**
 * Every property is nullable and defaults to null, so MyOrdersPackageModel() with no arguments is
 * valid, and any value not passed reads as null. Values such as cod_cost, status_id and is_paid
 * are all String, so callers parse them before doing arithmetic or comparisons. Only is_rated is
 * Int, and payment_type_name is Any, which needs a type check before use. The generated equals,
 * hashCode and copy cover every property, including history.
 */
data class MyOrdersPackageModel(
    val package_id: String?=null,
    val transaction_id: String?=null,
    val type: String?=null,
    val package_content: String?=null,
    val image: String?=null,
    val cod_cost: String?=null,
    val sender_name: String?=null,
    val sender_address_id: String?=null,
    val receiver_address_id: String?=null,

    val sender_image: String?=null,
    val receiver_image: String?=null,
    val user_id: String?=null,
    val user_name: String?=null,
    val is_authorized: String?=null,
    val sender_location: String?=null,
    val sender_phone: String?=null,

    val sender_street: String?=null,
    val sender_block: String?=null,
    val sender_apartment: String?=null,
    val sender_unit: String?=null,
    val sender_floor: String?=null,
    val sender_governorate: String?=null,
    val sender_area: String?=null,
    val sender_note: String?=null,

    val receiver_name: String?=null,
    val receiver_phone: String?=null,

    val receiver_governorate: String?=null,
    val receiver_area: String?=null,
    val receiver_location: String?=null,
    val receiver_note: String?=null,
    val receiver_street: String?=null,
    val receiver_block: String?=null,
    val receiver_apartment: String?=null,
    val receiver_unit: String?=null,
    val receiver_floor: String?=null,
    val pickup_date: String?=null,
    val pickup_time: String?=null,
    val create_date: String?=null,
    val status: String?=null,
    val status_id: String?=null,
    val color: String?=null,
    val shipping_cost: String?=null,
    val cash_return_fee: String?=null,
    val discount: String?=null,

    val assigned: String?=null,
    val team_id: String?=null,
    val team_name: String?=null,
    val driver_id: String?=null,
    val driver_name: String?=null,
    val driver_phone: String?=null,
    val driver_image: String?=null,
    val driver_rating: String?=null,
    val rating: String?=null,
    val accepted: String?=null,
    val payment_type_id: String?=null,
    val payment_type_name: Any?=null,
    val is_rated: Int?=null,
    val history: List<MyOrdersHistoryModel>?=null,
    val call_number: String?=null,
    val is_paid: String?=null,
    val is_send_now: String?=null
)
