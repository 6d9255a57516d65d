/*
 * Holds the base address of the delivery backend API and the endpoint path fragments that screens
 * hand to the URL builder. ChangePasswordActivity, for example, passes editProfileWs to
 * getUrlExtension.
 */
package com.sollafen.utlobdriver.api_manager

object WebServices {

    const val PRIMARY_DOMAIN = "https://admin.delivery-backend.example/api/ver2/"

    const val LoginWs = "login"
    const val ForgotPasswordWs = "forgotpassword"
    /**
     * Fragments ending in "=" expect the caller to append the value of the named query parameter
     * directly, such as a user id after "uid=".
     */
    const val NotificationWs = "get-user-notifications?uid="
    const val DeleteNotifyWs = "delete-notification?id="
    const val DeleteAllNotifyWs = "delete-all-notification?user_id="
    const val MyOrdersWs = "userorders?uid="
    const val PackageDetailWs = "packagedetails?id="
    const val UnAcceptPackageWs = "unacceptpackage?user_id="
    const val AcceptPackageWs = "acceptpackage?user_id="
    /**
     * These fragments end in "?", so the caller must append the whole query string, including the
     * parameter names.
     */
    const val UpdateStatusWs = "updatepackagestatus?"
    const val OrderListWs = "userpackage?uid="
    const val ToggleOnlineOfflineWs = "toggle-online?"
    const val GetStatusWs = "getstatus?"
    const val UpdateLocationWs = "updatelocation?time="
    const val TeamMembersWs = "teammembers?id="
    const val DriverAreasWs = "call-driver-areas?user_id="
    const val UpdateNotificationWs = "updatenotification?id="

    const val editProfileWs = "editprofile"
}
