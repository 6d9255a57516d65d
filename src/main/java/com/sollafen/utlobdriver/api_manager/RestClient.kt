/*
 * Declares the app's HTTP API as a Retrofit interface, with a companion that builds the concrete
 * client. create() sets up an OkHttp client with long timeouts, a lenient Gson converter and an
 * RxJava2 call adapter, then has Retrofit generate an implementation of this interface. Every
 * endpoint takes its address through a @Url argument. Callers therefore build the path and query
 * themselves, and Retrofit resolves it against the base URL; an absolute address bypasses the base
 * entirely. Each call returns an Observable that sends the request when subscribed and emits the
 * parsed response model.
 */
package com.sollafen.utlobdriver.api_manager

import com.sollafen.utlobdriver.edit_profile.model.EditProfileRequestModel
import com.sollafen.utlobdriver.forgot_password.model.ForgotPassRequest
import com.sollafen.utlobdriver.forgot_password.model.ForgotPassResponse
import com.sollafen.utlobdriver.home.model.DriverAreasResponseModel
import com.sollafen.utlobdriver.home.model.OrderListResponseModel
import com.sollafen.utlobdriver.home.model.ToggleOnlineRequestModel
import com.sollafen.utlobdriver.home.model.ToggleOnlineResponseModel
import com.sollafen.utlobdriver.home.model.UpdateLocationRequestModel
import com.sollafen.utlobdriver.home.model.UpdateLocationResponseModel
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import com.sollafen.utlobdriver.login.model.LoginResponseModel
import com.sollafen.utlobdriver.my_orders.model.GetStatusResponseModel
import com.sollafen.utlobdriver.my_orders.model.MyOrdersResponseModel
import com.sollafen.utlobdriver.my_orders.model.PackageDetailResponseModel
import com.sollafen.utlobdriver.my_orders.model.UpdateStatusRequestModel
import com.sollafen.utlobdriver.my_orders.model.UpdateStatusResponseModel
import com.sollafen.utlobdriver.notifications.model.AddressListModel
import com.sollafen.utlobdriver.notifications.model.DeleteAllNotifyRequestModel
import com.sollafen.utlobdriver.notifications.model.UpdateNotificationModel
import com.sollafen.utlobdriver.notifications.model.UserNotificationsModel
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface RestClient {

    companion object {
        /** JVM system property that replaces WebServices.PRIMARY_DOMAIN as the API base URL */
        const val API_URL_PROPERTY = "utlob.api.url"

        /**
         * Each call builds a new OkHttp client with its own connection pool, so callers should
         * keep and reuse the returned instance.
         */
        fun create(): RestClient {
            val builder = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            // All three timeouts are five minutes, so a stalled request keeps its subscriber
            // waiting that long before it fails with a timeout error.
            builder.connectTimeout(5, TimeUnit.MINUTES)
            builder.readTimeout(5, TimeUnit.MINUTES)
            builder.writeTimeout(5, TimeUnit.MINUTES)
            val okHttpClient = builder.build()

            // Lenient mode lets Gson accept slightly malformed JSON from the server instead of
            // failing the Observable with a parse error.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty(API_URL_PROPERTY) ?: WebServices.PRIMARY_DOMAIN)
                .client(okHttpClient)
                .build()

            // Retrofit reads the annotations below when building each call, and a malformed method
            // surfaces as an exception the first time that method is invoked.
            return retrofit.create(RestClient::class.java)
        }
    }

    @POST
    fun loginUser(
        @Url url: String,
        @Body loginRequest: LoginRequestModel
    ): Observable<LoginResponseModel>

    @POST
    fun forgotPass(
        @Url url: String,
        @Body forgotPassRequest: ForgotPassRequest
    ): Observable<ForgotPassResponse>

    @GET
    fun orderListing(@Url url: String): Observable<OrderListResponseModel>

    @GET
    fun myOrders(@Url url: String): Observable<MyOrdersResponseModel>

    @GET
    fun packageDetail(@Url url: String): Observable<PackageDetailResponseModel>

    @GET
    fun getStatus(@Url url: String): Observable<GetStatusResponseModel>

    @POST
    fun updateStatus(@Url url: String, @Body updateStatusRequestModel: UpdateStatusRequestModel): Observable<UpdateStatusResponseModel>

    /**
     * Both acceptPackage and unAcceptPackage change state through GET, so all their inputs travel
     * in the URL. Both responses parse into the same model as packageDetail.
     */
    @GET
    fun acceptPackage(@Url url: String): Observable<PackageDetailResponseModel>

    @GET
    fun unAcceptPackage(@Url url: String): Observable<PackageDetailResponseModel>

    /**
     * The response is parsed with the same model as loginUser.
     */
    @POST
    fun editProfile(@Url url: String, @Body editProfileRequestModel: EditProfileRequestModel): Observable<LoginResponseModel>

    @POST
    fun updateLocation(@Url url: String, @Body updateLocationRequestModel: UpdateLocationRequestModel): Observable<UpdateLocationResponseModel>

    @GET
    fun getDriverAreas(@Url url: String): Observable<DriverAreasResponseModel>

    @POST
    fun toggleOnlineOffline(@Url url: String, @Body toggleOnlineRequestModel: ToggleOnlineRequestModel): Observable<ToggleOnlineResponseModel>

    @GET
    fun updateNotification(@Url url: String): Observable<UpdateNotificationModel>

    @GET
    fun getUserNotification(@Url url: String): Observable<UserNotificationsModel>

    /**
     * This method deletes by URL alone, while deleteNotify sends a request body; both responses
     * parse into AddressListModel.
     */
    @GET
    fun deleteNotification(@Url url: String): Observable<AddressListModel>

    @POST
    fun deleteNotify(@Url url: String, @Body deleteAllNotifyRequestModel: DeleteAllNotifyRequestModel): Observable<AddressListModel>

}
