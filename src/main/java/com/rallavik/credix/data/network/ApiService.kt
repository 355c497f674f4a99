/*
 * Declares the Retrofit contract for the app's backend. Each suspend method binds one HTTP verb
 * and relative path to a request, and Retrofit builds the implementation at runtime from these
 * annotations. Every method returns retrofit2.Response, so an HTTP error status comes back as a
 * value whose isSuccessful is false rather than being thrown, while transport failures still throw
 * from the suspend call. Paths have no leading slash, so they resolve beneath the base URL's own
 * path. List endpoints share optional limit and cursor query values and wrap their items in
 * PaginatedResponse.
 */
package com.rallavik.credix.data.network

import com.rallavik.credix.data.network.dto.AuthSessionResponseDto
import com.rallavik.credix.data.network.dto.BankListDto
import com.rallavik.credix.data.network.dto.BiometricCaptureResponseDto
import com.rallavik.credix.data.network.dto.BiometricsListResponseDto
import com.rallavik.credix.data.network.dto.CategoryCreateRequestDto
import com.rallavik.credix.data.network.dto.CategoryOutDto
import com.rallavik.credix.data.network.dto.CategoryPatchRequestDto
import com.rallavik.credix.data.network.dto.CategoryTreeDto
import com.rallavik.credix.data.network.dto.ClaimAccountRequestDto
import com.rallavik.credix.data.network.dto.CredentialPhotoUploadResponseDto
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.dto.CustomerAccessRequestDto
import com.rallavik.credix.data.network.dto.CustomerCreateRequestDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.CustomerUpdateRequestDto
import com.rallavik.credix.data.network.dto.FxHistoryItemDto
import com.rallavik.credix.data.network.dto.HealthResponseDto
import com.rallavik.credix.data.network.dto.LevelCreateRequestDto
import com.rallavik.credix.data.network.dto.LevelListDto
import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.data.network.dto.LevelPatchRequestDto
import com.rallavik.credix.data.network.dto.LoginRequestDto
import com.rallavik.credix.data.network.dto.NotificationsResponseDto
import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.OrderPreviewResponseDto
import com.rallavik.credix.data.network.dto.OrderRequestDto
import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.data.network.dto.OverdueCustomerDto
import com.rallavik.credix.data.network.dto.OverdueNotifyRequestDto
import com.rallavik.credix.data.network.dto.OverdueNotifyResponseDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.PaymentAccountCreateRequestDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.data.network.dto.PaymentAccountListDto
import com.rallavik.credix.data.network.dto.PaymentAccountPatchRequestDto
import com.rallavik.credix.data.network.dto.PaymentCreateResponseDto
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.data.network.dto.PaymentReviewRequestDto
import com.rallavik.credix.data.network.dto.PaymentReviewResponseDto
import com.rallavik.credix.data.network.dto.ProductCreateRequestDto
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.network.dto.ProductImageUploadResponseDto
import com.rallavik.credix.data.network.dto.ProductMediaDto
import com.rallavik.credix.data.network.dto.ProductMediaListDto
import com.rallavik.credix.data.network.dto.ProductMediaPatchRequestDto
import com.rallavik.credix.data.network.dto.ProductUpdateRequestDto
import com.rallavik.credix.data.network.dto.RefreshRequestDto
import com.rallavik.credix.data.network.dto.RefreshResponseDto
import com.rallavik.credix.data.network.dto.RegisterRequestDto
import com.rallavik.credix.data.network.dto.SettingsDto
import com.rallavik.credix.data.network.dto.SettingsUpdateRequestDto
import com.rallavik.credix.data.network.dto.UpcomingInstallmentDto
import com.rallavik.credix.data.network.dto.UserDto

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Query arguments default to null so callers can name only the filters they need. Retrofit leaves
 * any null query argument out of the URL entirely instead of sending an empty value.
 */
interface ApiService {
    /**
     * Declares no headers or parameters. Anything else on the request, such as credentials, comes
     * from the HTTP client this interface is created with.
     */
    @GET("health")
    suspend fun getHealth(): Response<HealthResponseDto>

    /**
     * Login, register and claim-account all decode into AuthSessionResponseDto, so one
     * session-handling path can serve all three responses.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequestDto): Response<AuthSessionResponseDto>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequestDto): Response<AuthSessionResponseDto>

    @POST("auth/claim-account")
    suspend fun claimAccount(@Body body: ClaimAccountRequestDto): Response<AuthSessionResponseDto>

    /**
     * Refresh decodes into its own RefreshResponseDto rather than the full session type that login
     * returns.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequestDto): Response<RefreshResponseDto>

    /**
     * Takes no user id. The server has only what the HTTP client puts on the request to decide
     * whose profile to return.
     */
    @GET("auth/me")
    suspend fun me(): Response<UserDto>

    /**
     * The amount threshold is in whole USD cents as a Long, so a minimum of $12.50 is passed as
     * 1250. Any filter left null is omitted, and the server's default applies.
     */
    @GET("customers/overdue")
    suspend fun getOverdueCustomers(
        @Query("min_days_overdue") minDaysOverdue: Int? = null,
        @Query("min_overdue_amount_usd_cents") minOverdueAmountUsdCents: Long? = null,
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<OverdueCustomerDto>>

    /**
     * Sends its selection in a JSON body rather than as query parameters, unlike the overdue
     * listing above.
     */
    @POST("customers/overdue/notify")
    suspend fun notifyOverdueCustomers(
        @Body body: OverdueNotifyRequestDto,
    ): Response<OverdueNotifyResponseDto>

    /**
     * The q and status strings are passed through as given, and Retrofit URL-encodes them into the
     * query string.
     */
    @GET("customers")
    suspend fun getCustomers(
        @Query("q") query: String? = null,
        @Query("status") status: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<CustomerDto>>

    @POST("customers")
    suspend fun createCustomer(@Body body: CustomerCreateRequestDto): Response<CustomerDto>

    /**
     * The Long id is substituted for {id} in the path. Every customers/{id} endpoint below relies
     * on the same substitution.
     */
    @GET("customers/{id}")
    suspend fun getCustomer(@Path("id") customerId: Long): Response<CustomerDto>

    @PATCH("customers/{id}")
    suspend fun updateCustomer(
        @Path("id") customerId: Long,
        @Body body: CustomerUpdateRequestDto,
    ): Response<CustomerDto>

    /**
     * Access changes use their own sub-path and request type, separate from the general PATCH
     * above, but both return the updated CustomerDto.
     */
    @PATCH("customers/{id}/access")
    suspend fun updateCustomerAccess(
        @Path("id") customerId: Long,
        @Body body: CustomerAccessRequestDto,
    ): Response<CustomerDto>

    @Multipart
    @POST("customers/{id}/credential-photo")
    suspend fun uploadCredentialPhoto(
        @Path("id") customerId: Long,
        @Part file: MultipartBody.Part,
    ): Response<CredentialPhotoUploadResponseDto>

    /**
     * Unlike the upload above, scanning takes no customer id and returns its own scan result type.
     */
    @Multipart
    @POST("credentials/scan")
    suspend fun scanCredential(
        @Part file: MultipartBody.Part,
    ): Response<CredentialScanResponseDto>

    @GET("customers/{id}/biometrics")
    suspend fun getBiometrics(
        @Path("id") customerId: Long,
    ): Response<BiometricsListResponseDto>

    /**
     * The angle and yaw values travel as separate text parts beside the image. The caller wraps
     * each value, such as a yaw of -20, in a RequestBody whose content is that text.
     */
    @Multipart
    @POST("customers/{id}/biometrics")
    suspend fun uploadBiometricAngle(
        @Path("id") customerId: Long,
        @Part file: MultipartBody.Part,
        @Part("angle") angle: RequestBody,
        @Part("yaw_degrees") yawDegrees: RequestBody,
    ): Response<BiometricCaptureResponseDto>

    @Streaming
    @GET("biometrics/{captureId}/image")
    suspend fun getBiometricImage(
        @Path("captureId") captureId: Long,
    ): Response<ResponseBody>

    /**
     * The receipt is also streamed, so the same read-and-close duty applies to whoever consumes
     * it.
     */
    @Streaming
    @GET("payments/{id}/receipt")
    suspend fun getPaymentReceipt(
        @Path("id") paymentId: Long,
    ): Response<ResponseBody>

    @GET("banks")
    suspend fun getBanks(): Response<BankListDto>

    @GET("settings")
    suspend fun getSettings(): Response<SettingsDto>

    /**
     * Uses the shared cursor scheme, with only limit and cursor available as filters.
     */
    @GET("settings/fx-history")
    suspend fun getFxHistory(
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<FxHistoryItemDto>>

    /**
     * Settings are read with GET and changed with PATCH on the same path, and both return
     * SettingsDto so the caller can take the server's result as current.
     */
    @PATCH("settings")
    suspend fun updateSettings(@Body body: SettingsUpdateRequestDto): Response<SettingsDto>

    /**
     * The whole category set comes back in one CategoryTreeDto, with no paging parameters.
     */
    @GET("categories")
    suspend fun getCategories(): Response<CategoryTreeDto>

    @POST("categories")
    suspend fun createCategory(@Body body: CategoryCreateRequestDto): Response<CategoryOutDto>

    @PATCH("categories/{id}")
    suspend fun updateCategory(
        @Path("id") categoryId: Long,
        @Body body: CategoryPatchRequestDto,
    ): Response<CategoryOutDto>

    /**
     * Response<Unit> discards any body, so success can only be judged from the status code.
     */
    @DELETE("categories/{id}")
    suspend fun deleteCategory(
        @Path("id") categoryId: Long,
    ): Response<Unit>

    @GET("levels")
    suspend fun getLevels(): Response<LevelListDto>

    @POST("levels")
    suspend fun createLevel(@Body body: LevelCreateRequestDto): Response<LevelOutDto>

    @PATCH("levels/{id}")
    suspend fun updateLevel(
        @Path("id") levelId: Long,
        @Body body: LevelPatchRequestDto,
    ): Response<LevelOutDto>

    @DELETE("levels/{id}")
    suspend fun deleteLevel(
        @Path("id") levelId: Long,
    ): Response<Unit>

    /**
     * A null active omits the filter, while true or false is sent as active=true or active=false.
     */
    @GET("payment-accounts")
    suspend fun getPaymentAccounts(
        @Query("active") active: Boolean? = null,
    ): Response<PaymentAccountListDto>

    @POST("payment-accounts")
    suspend fun createPaymentAccount(
        @Body body: PaymentAccountCreateRequestDto,
    ): Response<PaymentAccountDto>

    @PATCH("payment-accounts/{id}")
    suspend fun updatePaymentAccount(
        @Path("id") accountId: Long,
        @Body body: PaymentAccountPatchRequestDto,
    ): Response<PaymentAccountDto>

    @DELETE("payment-accounts/{id}")
    suspend fun deletePaymentAccount(
        @Path("id") accountId: Long,
    ): Response<Unit>

    /**
     * Five independent optional filters, and each null one is dropped from the URL.
     */
    @GET("products")
    suspend fun getProducts(
        @Query("q") query: String? = null,
        @Query("active") active: Boolean? = null,
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
        @Query("in_stock") inStock: Boolean? = null,
    ): Response<PaginatedResponse<ProductDto>>

    @POST("products")
    suspend fun createProduct(@Body body: ProductCreateRequestDto): Response<ProductDto>

    @PATCH("products/{id}")
    suspend fun updateProduct(
        @Path("id") productId: Long,
        @Body body: ProductUpdateRequestDto,
    ): Response<ProductDto>

    @DELETE("products/{id}")
    suspend fun deleteProduct(
        @Path("id") productId: Long,
    ): Response<Unit>

    /**
     * Media for a product is returned as one list, with no paging parameters.
     */
    @GET("products/{id}/media")
    suspend fun getProductMedia(
        @Path("id") productId: Long,
    ): Response<ProductMediaListDto>

    @Multipart
    @POST("products/{id}/media")
    suspend fun uploadProductMedia(
        @Path("id") productId: Long,
        @Part file: MultipartBody.Part,
    ): Response<ProductMediaDto>

    /**
     * Both path values are required and are substituted separately, so the media id is addressed
     * under the product id given.
     */
    @PATCH("products/{id}/media/{mediaId}")
    suspend fun updateProductMedia(
        @Path("id") productId: Long,
        @Path("mediaId") mediaId: Long,
        @Body body: ProductMediaPatchRequestDto,
    ): Response<ProductMediaDto>

    /**
     * Like the other deletes, only the status code reports the outcome.
     */
    @DELETE("products/{id}/media/{mediaId}")
    suspend fun deleteProductMedia(
        @Path("id") productId: Long,
        @Path("mediaId") mediaId: Long,
    ): Response<Unit>

    /**
     * A single product image uses its own sub-path and response type, separate from the media
     * collection endpoints above.
     */
    @Multipart
    @POST("products/{id}/image")
    suspend fun uploadProductImage(
        @Path("id") productId: Long,
        @Part file: MultipartBody.Part,
    ): Response<ProductImageUploadResponseDto>

    /**
     * Orders can be narrowed by customer and status. Both are optional and omitted when null.
     */
    @GET("orders")
    suspend fun getOrders(
        @Query("customer_id") customerId: Long? = null,
        @Query("status") status: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<OrderSummaryDto>>

    /**
     * Preview and create take the same OrderRequestDto, so one request object can be previewed and
     * then submitted unchanged.
     */
    @POST("orders/preview")
    suspend fun previewOrder(@Body body: OrderRequestDto): Response<OrderPreviewResponseDto>

    @POST("orders")
    suspend fun createOrder(@Body body: OrderRequestDto): Response<OrderDetailDto>

    @GET("orders/{id}")
    suspend fun getOrder(@Path("id") orderId: Long): Response<OrderDetailDto>

    /**
     * Cancelling is a POST with no body and returns the order's updated detail.
     */
    @POST("orders/{id}/cancel")
    suspend fun cancelOrder(@Path("id") orderId: Long): Response<OrderDetailDto>

    /**
     * Payments can be filtered by status and order id, using the same cursor paging as the other
     * lists.
     */
    @GET("payments")
    suspend fun getPayments(
        @Query("status") status: String? = null,
        @Query("order_id") orderId: Long? = null,
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<PaymentListItemDto>>

    /**
     * Every field goes as a multipart part. The nullable RequestBody parts are omitted when null,
     * and each element of installmentIds is added as its own self-named part, so an empty list
     * adds nothing. The amount is text in USD cents, so 25.00 is sent as "2500". The file part is
     * required.
     */
    @Multipart
    @POST("payments")
    suspend fun createPayment(
        @Part("order_id") orderId: RequestBody,
        @Part("installment_id") installmentId: RequestBody?,
        @Part installmentIds: List<MultipartBody.Part>,
        @Part("include_down_payment") includeDownPayment: RequestBody?,
        @Part("amount_usd_cents") amountUsdCents: RequestBody,
        @Part("currency_paid") currencyPaid: RequestBody,
        @Part("amount_ves") amountVes: RequestBody?,
        @Part("method") method: RequestBody,
        @Part("reference") reference: RequestBody,
        @Part("paid_at") paidAt: RequestBody?,
        @Part("origin_bank") originBank: RequestBody?,
        @Part("bank_code") bankCode: RequestBody?,
        @Part file: MultipartBody.Part,
    ): Response<PaymentCreateResponseDto>

    /**
     * A review is a PATCH on the payment with a JSON body, and it decodes into its own response
     * type rather than a payment item.
     */
    @PATCH("payments/{id}")
    suspend fun reviewPayment(
        @Path("id") paymentId: Long,
        @Body body: PaymentReviewRequestDto,
    ): Response<PaymentReviewResponseDto>

    /**
     * Uses the shared cursor scheme, with no filters beyond limit and cursor.
     */
    @GET("installments")
    suspend fun getUpcomingInstallments(
        @Query("limit") limit: Int? = null,
        @Query("cursor") cursor: String? = null,
    ): Response<PaginatedResponse<UpcomingInstallmentDto>>

    @GET("notifications")
    suspend fun getNotifications(): Response<NotificationsResponseDto>

    /**
     * Sends no body and expects none back, so only the status code tells the caller whether the
     * call succeeded.
     */
    @POST("notifications/seen")
    suspend fun markNotificationsSeen(): Response<Unit>
}
