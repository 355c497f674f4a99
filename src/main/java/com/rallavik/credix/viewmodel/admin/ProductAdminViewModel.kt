/*
 * Runs the product admin screen: a cursor-paged product list, a create/edit form, single-image
 * upload, a per-product media gallery, and activate/deactivate actions on list rows. All of it
 * lives in one ProductAdminUiState held in a MutableStateFlow and changed only through update with
 * copy; each repository call runs in viewModelScope and writes its outcome back through onSuccess
 * or onFailure. loadFirstPageIfNeeded starts the list and loads categories, and loadMore continues
 * from the cursor kept from the previous page. Gallery uploads and deletes need editingProductId,
 * which only startEdit or a successful saveForm set. After saves, uploads and list actions,
 * refresh reloads the list from the first page.
 */
package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.repository.ProductAdminRepository
import com.rallavik.credix.viewmodel.catalog.CategoryRepository
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Upper size limits for media uploads. */
const val MAX_IMAGE_MEDIA_BYTES = 8L * 1024 * 1024   // 8 MB
/**
 * 52,428,800 bytes; only a mediaType of exactly "video" gets this limit, and every other type gets
 * the 8,388,608-byte image limit.
 */
const val MAX_VIDEO_MEDIA_BYTES = 50L * 1024 * 1024  // 50 MB

class ProductAdminViewModel(
    private val productAdminRepository: ProductAdminRepository,
    private val categoryRepository: CategoryRepository,
) : ViewModel() {

    /**
     * update retries its lambda against the latest value, so coroutines that finish at the same
     * time each change only their own fields without dropping the others' changes.
     */
    private val _uiState = MutableStateFlow(ProductAdminUiState())
    val uiState: StateFlow<ProductAdminUiState> = _uiState.asStateFlow()

    /**
     * Set before the first load starts and never reset, so if that load fails, refresh is the only
     * way to retry it.
     */
    private var loadedOnce = false
    /**
     * Null before the first page and after the last one; a reset load ignores it and starts from
     * the beginning.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null

    /**
     * Safe to call on every screen entry; only the first call loads the list and categories.
     */
    fun loadFirstPageIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        loadPage(reset = true)
        loadCategories()
    }

    /**
     * A failure is ignored, so categories stays empty and selectedCategory stays null.
     */
    private fun loadCategories() {
        viewModelScope.launch {
            categoryRepository.getCategories().onSuccess { categories ->
                _uiState.update { it.copy(categories = categories) }
            }
        }
    }

    fun refresh() {
        loadPage(reset = true)
    }

    /**
     * endReached becomes true once a page arrives with a null cursor, which stops further paging
     * here.
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.isLoading || state.isLoadingMore || state.endReached) return
        loadPage(reset = false)
    }

    /**
     * reset picks both the cursor (null to restart) and whether the page replaces or extends
     * items.
     */
    private fun loadPage(reset: Boolean) {
        val cursor = if (reset) null else nextCursor
        // Only the flag for this kind of load is raised, but both outcomes clear both flags, so a
        // loadMore cancelled by a reset does not leave isLoadingMore stuck.
        _uiState.update {
            if (reset) it.copy(isLoading = true, errorMessage = null)
            else it.copy(isLoadingMore = true, errorMessage = null)
        }
        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            productAdminRepository.listAll(cursor = cursor)
                .onSuccess { page ->
                    nextCursor = page.nextCursor
                    // With reset, the page replaces the list; otherwise it is appended, so 20
                    // items plus a 20-item page gives 40.
                    _uiState.update {
                        it.copy(
                            items = if (reset) page.items else it.items + page.items,
                            isLoading = false,
                            isLoadingMore = false,
                            endReached = page.nextCursor == null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Items already shown stay in place; only the flags and the error message
                        // change.
                        it.copy(isLoading = false, isLoadingMore = false, errorMessage = messageFor(error))
                    }
                }
        }
    }

    // ---- Formulario ----

    fun startCreate() {
        // editingProductId is cleared so that saveForm takes the create branch, and the gallery is
        // emptied because a new product has no media yet.
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingProductId = null,
                sku = "",
                name = "",
                description = "",
                priceUsdText = "",
                stockText = "",
                isActive = true,
                formErrorMessage = null,
                categoryId = null,
                subcategoryId = null,
                media = emptyList(),
                stagedMedia = null,
                mediaErrorMessage = null,
            )
        }
    }

    /**
     * Fills the form from the product and then fetches its gallery separately.
     */
    fun startEdit(product: ProductDto) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingProductId = product.id,
                sku = product.sku,
                name = product.name,
                description = product.description.orEmpty(),
                priceUsdText = BigDecimal(product.priceUsdCents).movePointLeft(2).toPlainString(),
                stockText = product.stock.toString(),
                isActive = product.isActive,
                formErrorMessage = null,
                categoryId = product.categoryId,
                subcategoryId = product.subcategoryId,
                media = emptyList(),
                stagedMedia = null,
                mediaErrorMessage = null,
            )
        }
        loadMedia(product.id)
    }

    /**
     * Only hides the form; the fields stay until the next startCreate or startEdit overwrites
     * them.
     */
    fun closeForm() {
        _uiState.update { it.copy(isFormOpen = false) }
    }

    /**
     * Each text edit clears formErrorMessage, so an old validation or server error disappears once
     * the user types.
     */
    fun onSkuChange(value: String) = _uiState.update { it.copy(sku = value, formErrorMessage = null) }
    fun onNameChange(value: String) = _uiState.update { it.copy(name = value, formErrorMessage = null) }
    fun onDescriptionChange(value: String) = _uiState.update { it.copy(description = value, formErrorMessage = null) }
    fun onPriceUsdChange(value: String) = _uiState.update { it.copy(priceUsdText = value, formErrorMessage = null) }
    fun onStockChange(value: String) = _uiState.update { it.copy(stockText = value, formErrorMessage = null) }
    /**
     * Unlike the text fields, toggling active does not clear formErrorMessage.
     */
    fun onIsActiveChange(value: Boolean) = _uiState.update { it.copy(isActive = value) }

    /**
     * Changing the category clears the subcategory, so a subcategory that belongs to the previous
     * category is never sent.
     */
    fun onCategoryChange(categoryId: Long?) {
        _uiState.update { it.copy(categoryId = categoryId, subcategoryId = null) }
    }

    fun onSubcategoryChange(subcategoryId: Long?) {
        _uiState.update { it.copy(subcategoryId = subcategoryId) }
    }

    /**
     * Works from the snapshot taken here, so edits made while the request is running are not sent.
     */
    fun saveForm(onSuccess: (() -> Unit)? = null) {
        val state = _uiState.value
        if (!state.isFormValid) {
            // Validation failure is reported before the isSavingForm guard, so no request starts
            // and the message appears at once.
            _uiState.update { it.copy(formErrorMessage = "Completa SKU, nombre, descripción, precio (>0) y stock (0 o más).") }
            return
        }
        // isSavingForm is raised before the coroutine starts, so a second tap during the request
        // stops here.
        if (state.isSavingForm) return

        // isFormValid already parsed both values successfully; parsing again yields non-null
        // values to send.
        val priceCents = parseUsdToCents(state.priceUsdText) ?: return
        val stock = state.stockText.trim().toIntOrNull() ?: return

        _uiState.update { it.copy(isSavingForm = true, formErrorMessage = null) }
        viewModelScope.launch {
            // No id means the form is creating a product, and an id means it is updating that
            // product; fields are trimmed before sending.
            val result = if (state.editingProductId == null) {
                productAdminRepository.createProduct(
                    sku = state.sku.trim(),
                    name = state.name.trim(),
                    description = state.description.trim(),
                    priceUsdCents = priceCents,
                    stock = stock,
                    isActive = state.isActive,
                    categoryId = state.categoryId,
                    subcategoryId = state.subcategoryId,
                )
            } else {
                productAdminRepository.updateProduct(
                    productId = state.editingProductId,
                    sku = state.sku.trim(),
                    name = state.name.trim(),
                    description = state.description.trim(),
                    priceUsdCents = priceCents,
                    stock = stock,
                    isActive = state.isActive,
                    categoryId = state.categoryId,
                    subcategoryId = state.subcategoryId,
                )
            }
            result
                .onSuccess { saved ->
                    // The new product's id is kept, so its images can be added without reopening it.
                    _uiState.update { it.copy(editingProductId = saved.id) }
                    if (onSuccess != null) {
                        // Con callback el formulario queda abierto.
                        _uiState.update { it.copy(isSavingForm = false) }
                        // isSavingForm is cleared before the callback runs, so the callback sees a
                        // form that can be submitted again.
                        onSuccess()
                    } else {
                        _uiState.update { it.copy(isFormOpen = false, isSavingForm = false) }
                    }
                    // Reloads from the first page so the saved product appears in the list with
                    // its current values.
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isSavingForm = false, formErrorMessage = messageFor(error)) }
                }
        }
    }

    /** Error local mostrado en el formulario. */
    fun onPhotoError(message: String) {
        // Only sets the message; the form's open state and fields are left as they are.
        _uiState.update { it.copy(formErrorMessage = message) }
    }

    /**
     * Sube una imagen a un producto ya guardado.
     * Cualquier error se muestra como mensaje del formulario; no lo cierra.
     */
    fun uploadImage(productId: Long, imageFile: File) {
        // The product id comes from the caller, not from editingProductId, so this can target any
        // saved product.
        _uiState.update { it.copy(isUploadingImage = true, formErrorMessage = null) }
        viewModelScope.launch {
            productAdminRepository.uploadImage(productId, imageFile)
                .onSuccess {
                    _uiState.update { s -> s.copy(isUploadingImage = false) }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(isUploadingImage = false, formErrorMessage = messageFor(error))
                    }
                }
        }
    }

    // ---- Galería (en edición) ----

    private fun loadMedia(productId: Long) {
        // The result replaces media; on failure the list stays as startEdit left it, which is
        // empty.
        _uiState.update { it.copy(isLoadingMedia = true) }
        viewModelScope.launch {
            productAdminRepository.listMedia(productId)
                .onSuccess { media ->
                    _uiState.update { it.copy(media = media, isLoadingMedia = false) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoadingMedia = false, mediaErrorMessage = messageFor(error)) }
                }
        }
    }

    /** Deja un archivo listo para previsualizar antes de subirlo y marca si supera el límite de tamaño. */
    fun stageMedia(file: File, mediaType: String) {
        // 50 MB para video, 8 MB para el resto.
        val limit = if (mediaType == "video") MAX_VIDEO_MEDIA_BYTES else MAX_IMAGE_MEDIA_BYTES
        // File.length() returns 0 for a file that does not exist, which counts as within the
        // limit.
        val size = file.length()
        // Example: a 9,000,000-byte image exceeds 8,388,608 and is flagged, while the same size as
        // "video" stays under 52,428,800; the staged entry is kept either way so the screen can
        // show the size.
        _uiState.update {
            it.copy(
                stagedMedia = StagedMedia(
                    file = file,
                    mediaType = mediaType,
                    sizeBytes = size,
                    limitBytes = limit,
                    exceedsLimit = size > limit,
                ),
                mediaErrorMessage = null,
            )
        }
    }

    /**
     * Only drops the preview; nothing has been sent to the server at this point.
     */
    fun discardStagedMedia() {
        _uiState.update { it.copy(stagedMedia = null) }
    }

    /**
     * Returns without any message when nothing is staged, when the file is over its limit, or when
     * the product has no id yet.
     */
    fun confirmUploadStagedMedia() {
        val state = _uiState.value
        val staged = state.stagedMedia ?: return
        if (staged.exceedsLimit) return
        // Media can only be attached to a product that already has an id, meaning one opened with
        // startEdit or just created by saveForm.
        val productId = state.editingProductId ?: return
        _uiState.update { it.copy(isUploadingMedia = true, mediaErrorMessage = null) }
        viewModelScope.launch {
            productAdminRepository.uploadMedia(productId, staged.file, staged.mediaType)
                .onSuccess { uploaded ->
                    _uiState.update {
                        // The uploaded item is appended to the gallery without reloading it, and
                        // the staged preview is cleared.
                        it.copy(media = it.media + uploaded, isUploadingMedia = false, stagedMedia = null)
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isUploadingMedia = false, mediaErrorMessage = messageFor(error)) }
                }
        }
    }

    /**
     * The item is removed from the local gallery only after the server confirms the delete, by
     * filtering out its id.
     */
    fun deleteMedia(mediaId: Long) {
        val productId = _uiState.value.editingProductId ?: return
        viewModelScope.launch {
            productAdminRepository.deleteMedia(productId, mediaId)
                .onSuccess {
                    _uiState.update { s -> s.copy(media = s.media.filterNot { m -> m.id == mediaId }) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(mediaErrorMessage = messageFor(error)) }
                }
        }
    }

    // ---- Acciones sobre el listado ----

    fun deactivate(product: ProductDto) {
        // Errors from list actions go to errorMessage, not formErrorMessage, because they happen
        // outside the form.
        viewModelScope.launch {
            productAdminRepository.deactivateProduct(product.id)
                .onSuccess { refresh() }
                .onFailure { error -> _uiState.update { it.copy(errorMessage = messageFor(error)) } }
        }
    }

    fun reactivate(product: ProductDto) {
        viewModelScope.launch {
            // Passes only the id and isActive = true and leaves every other argument out.
            productAdminRepository.updateProduct(productId = product.id, isActive = true)
                .onSuccess { refresh() }
                .onFailure { error -> _uiState.update { it.copy(errorMessage = messageFor(error)) } }
        }
    }

    /**
     * Branches are tried from top to bottom: validation and network errors get their own wording,
     * any other ApiError shows its own message, and any other throwable gets a generic retry
     * message.
     */
    private fun messageFor(error: Throwable): String = when (error) {
        is ApiError.ValidationError -> "Revisa los datos del producto: ${error.message}"
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> error.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    class Factory(
        private val productAdminRepository: ProductAdminRepository,
        private val categoryRepository: CategoryRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked; the unchecked cast returns the view model, built from the
            // two repositories this factory holds, as the requested T.
            return ProductAdminViewModel(productAdminRepository, categoryRepository) as T
        }
    }
}
