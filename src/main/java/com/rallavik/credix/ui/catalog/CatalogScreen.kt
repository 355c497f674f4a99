/*
 * Renders the product catalog screen: a fixed title and search header, a collapsible region with
 * category, subcategory and filter controls, and a two-column product grid with a floating cart
 * bar and a filter sheet. Items come from CatalogViewModel's uiState, are narrowed on the client
 * by applyCatalogFilters using the filters held in CatalogFiltersViewModel, and the resulting
 * visibleItems feed the grid. The grid's last visible index is reported back to CatalogViewModel
 * so it can load further pages. One CollapsibleCatalogHeaderState is shared between the
 * nestedScroll connection, which receives the grid's scroll, and the collapsibleHeight modifier,
 * which clips the region to that state's offset.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.ui.common.BarraFlotanteDeAccion
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixPapelVariante
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.catalog.CatalogCategory
import com.rallavik.credix.viewmodel.catalog.CatalogFilters
import com.rallavik.credix.viewmodel.catalog.CatalogFiltersViewModel
import com.rallavik.credix.viewmodel.catalog.CatalogViewModel
import com.rallavik.credix.viewmodel.catalog.CategoryRepository
import com.rallavik.credix.viewmodel.catalog.applyCatalogFilters

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.distinctUntilChanged

/** Compact search field at the top of the Catalog screen. */
@Composable
private fun CatalogSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text("Buscar productos") },
        leadingIcon = {
            Icon(
                imageVector = CredixIcons.Buscar,
                contentDescription = null,
                tint = CredixTheme.tintaSuave,
            )
        },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // The clear button is composed only while the field holds text, and it resets the
                // value to an empty string through the same onValueChange path as typing.
                IconButton(onClick = { onValueChange("") }) {
                    Icon(
                        imageVector = CredixIcons.Cerrar,
                        contentDescription = "Limpiar búsqueda",
                        modifier = Modifier.size(16.dp),
                        tint = CredixTheme.tintaSuave,
                    )
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
    )
}

// Extra bottom padding so the floating cart bar doesn't cover the last grid row.
private val CART_BAR_RESERVED_HEIGHT = 72.dp + 20.dp
/**
 * Six placeholder cards, which fill three rows of the two-column skeleton grid.
 */
private const val SKELETON_CARD_COUNT = 6

/**
 * Kept in dp so it scales with screen density; CatalogScreen converts it to pixels before handing
 * it to the header state.
 */
private val HEADER_REVEAL_THRESHOLD_DP = 12.dp

internal const val HEADER_REVEAL_AMPLIFICATION = 6f

@Composable
fun CatalogScreen(
    viewModel: CatalogViewModel,
    categoryRepository: CategoryRepository,
    cartItemCount: Int,
    cartTotalCents: Long,
    quantityInCart: (Long) -> Int,
    onProductClick: (Long) -> Unit,
    onAddToCart: (ProductDto) -> Unit,
    onRemoveFromCart: (Long) -> Unit,
    onCartClick: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onBack: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen stops observing the view model while it is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the factory
    // only runs when no instance exists yet and filter state survives recomposition.
    val filtersModel: CatalogFiltersViewModel = viewModel(factory = CatalogFiltersViewModel.Factory(categoryRepository))
    val categoryTree by filtersModel.categories.collectAsStateWithLifecycle()

    val categoriesErrorMessage by filtersModel.categoriesErrorMessage.collectAsStateWithLifecycle()

    val filters by filtersModel.filters.collectAsStateWithLifecycle()
    val searchText by filtersModel.searchText.collectAsStateWithLifecycle()
    // May be null; product cards then get no installment estimate.
    val installmentSettings = rememberInstallmentSettings()

    val gridState = rememberLazyGridState()

    var showFilterSheet by remember { mutableStateOf(false) }

    // Drives the collapsible header area; the reveal threshold is converted
    // from dp to px once, when the state is first created.
    val density = LocalDensity.current
    // The threshold stays at the pixel value computed on first composition; a later density change
    // does not rebuild this state.
    val headerReveal = remember {
        CollapsibleCatalogHeaderState(
            with(density) { HEADER_REVEAL_THRESHOLD_DP.toPx() },
        )
    }
    LaunchedEffect(gridState) {
        // Only fires when "is the grid at its very top" itself flips.
        snapshotFlow {
            // Both checks are needed: index 0 alone is also true while the first row is partly
            // scrolled off, which would re-expand the header too early.
            gridState.firstVisibleItemIndex == 0 &&
                gridState.firstVisibleItemScrollOffset == 0
        }
            .distinctUntilChanged()
            .collect { atTop -> if (atTop) headerReveal.revealFully() }
    }

    // Load the first page on entry.
    LaunchedEffect(Unit) { viewModel.loadFirstPageIfNeeded() }

    // Client-side filtering over the loaded items. Derived state, not
    // persisted anywhere; only recomputed when items or filters change.
    val visibleItems = remember(uiState.items, filters) {
        // The key compares uiState.items and filters, so a new items list or a changed filter
        // recomputes the list, while unrelated recompositions such as a cart count change reuse
        // the cached result.
        applyCatalogFilters(uiState.items, filters)
    }

    // Reports the last visible grid index so the view model can page in
    // more items as the end of the shown (filtered) list scrolls into view. A page that
    // adds no match restarts it too, so the next page is asked for.
    LaunchedEffect(gridState, visibleItems.size, uiState.items.size) {
        // Returns null when nothing is laid out. While the loading-more footer is showing, its
        // index equals visibleItems.size, one past the last product.
        snapshotFlow {
            gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                viewModel.onVisibleIndex(lastVisibleIndex, visibleItems.size)
            }
    }

    // Null when no category is selected or the selected id is not in the loaded tree yet; in both
    // cases the subcategory row is hidden and no category label is built.
    val selectedCategory = categoryTree.firstOrNull { it.id == filters.categoryId }

    // A new category or subcategory selection scrolls the grid back to
    // the top of the changed list.
    LaunchedEffect(filters.categoryId, filters.subcategoryId) {
        // LaunchedEffect also runs on first composition, so this scroll happens once on entry as
        // well as on every category or subcategory change.
        gridState.scrollToItem(0)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        // Fixed header (title + search field) — these stay on screen no
        // matter how far the grid is scrolled below; only the category/
        // subcategory/filter-chip region scrolls away, handled by the
        // nestedScroll wrapper around them below.
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            // Only the cart button is passed as an action; onBack is not used on this screen.
            ScreenHeader(
                title = "Catálogo",
                modifier = Modifier.padding(top = 12.dp),
                actions = {
                    CartButton(itemCount = cartItemCount, onClick = onCartClick)
                },
            )

            CatalogSearchField(
                value = searchText,
                onValueChange = filtersModel::setSearchText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
            )
        }

        // Collapsible region (category carousel, subcategory bar, filter
        // chips) above the product grid; the nestedScroll connection lets
        // the header react to the grid's scrolling.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .nestedScroll(headerReveal.nestedScrollConnection),
        ) {
            // Clipped to whatever height is left after the header's current
            // offset — see collapsibleHeight.
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .collapsibleHeight(
                        offsetPx = { headerReveal.offsetPx },
                        onNaturalHeightMeasured = headerReveal::onNaturalHeightMeasured,
                    ),
            ) {
                // Receives the loaded products along with the category tree, and selection goes
                // straight to the filters model.
                CategoryImageCarousel(
                    categories = categoryTree,
                    products = uiState.items,
                    selectedCategoryId = filters.categoryId,
                    onCategorySelected = filtersModel::selectCategory,
                    baseUrl = CredixApp.apiBaseUrl,
                    modifier = Modifier
                        .padding(top = 14.dp)
                        .fillMaxWidth(),
                )

                // Shown only while the filters model reports a category loading error; the
                // carousel above is still composed with whatever tree is available.
                categoriesErrorMessage?.let { error ->
                    Row(
                        modifier = Modifier
                            .padding(top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = CredixIcons.Advertencia,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = CredixTheme.tintaSuave,
                        )
                        Text(
                            text = error,
                            color = CredixTheme.tintaSuave,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }

                // The row only appears when the selected category actually has subcategories, so
                // categories without children show no empty bar.
                AnimatedVisibility(
                    visible = selectedCategory != null && selectedCategory.subcategories.isNotEmpty(),
                    enter = expandVertically(animationSpec = tween(220)) + fadeIn(),
                    exit = shrinkVertically(animationSpec = tween(220)) + fadeOut(),
                ) {
                    // AnimatedVisibility keeps composing its content during the exit animation,
                    // and this let renders nothing if the category has already become null by
                    // then.
                    selectedCategory?.let { category ->
                        SubcategoryChipRow(
                            subcategories = category.subcategories,
                            selectedSubcategoryId = filters.subcategoryId,
                            onSubcategorySelected = filtersModel::selectSubcategory,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }

                // Quick filter row: sort control plus the button that opens
                // the filter sheet.
                QuickFilterRow(
                    activeFilterCount = filters.activeFilterCount,
                    selectedSort = filters.sort,
                    onSelectSort = filtersModel::setSort,
                    onOpenFilters = { showFilterSheet = true },
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                )

                // The chip row is composed only when at least one filter is active.
                if (filters.activeFilterCount > 0) {
                    ActiveFilterChipsRow(
                        filters = filters,
                        categoryLabel = selectedCategory?.let { categoryChipLabel(it, filters.subcategoryId) },
                        onClearCategory = filtersModel::clearCategory,
                        onClearPrice = filtersModel::clearPriceRange,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth(),
                    )
                }
            }

            // This Box takes all height left below the collapsible region, and the floating cart
            // bar is drawn over the grid inside it, hence the extra grid bottom padding.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // Branch order matters: the skeleton, error and empty-catalog states apply
                    // only when nothing has loaded yet, so a failed or in-flight later page keeps
                    // the already loaded grid on screen.
                    uiState.isLoading && uiState.items.isEmpty() -> {
                        CatalogGridSkeleton()
                    }

                    uiState.errorMessage != null && uiState.items.isEmpty() -> {
                        EmptyState(
                            icon = CredixIcons.Advertencia,
                            title = uiState.errorMessage ?: "",
                            actionLabel = "Reintentar",
                            onAction = { viewModel.refresh() },
                        )
                    }

                    // Reached when loading finished without error but returned no items, meaning
                    // the catalog itself is empty rather than filtered to nothing.
                    uiState.items.isEmpty() -> {
                        EmptyState(
                            icon = CredixIcons.Catalogo,
                            title = "Todavía no hay productos en el catálogo.",
                            actionLabel = "Reintentar",
                            onAction = { viewModel.refresh() },
                        )
                    }

                    // With a cart, the bottom padding is 20 + 72 + 20 = 112 dp, which lets the
                    // last row scroll clear of the floating bar.
                    visibleItems.isNotEmpty() -> {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(
                                start = 20.dp,
                                end = 20.dp,
                                top = 20.dp,
                                bottom = if (cartItemCount > 0) 20.dp + CART_BAR_RESERVED_HEIGHT else 20.dp,
                            ),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Keys are the product ids, so a card keeps its state when filtering
                            // reorders the list; lazy grids require keys to be unique, so two
                            // items with the same id in one list would fail.
                            itemsIndexed(
                                items = visibleItems,
                                key = { _, item -> item.id },
                            ) { index, item ->
                                ProductCard(
                                    product = item,
                                    staggerIndex = index,
                                    estimate = installmentSettings?.let { estimateInstallment(item.priceUsdCents, it) },
                                    quantityInCart = quantityInCart(item.id),
                                    onClick = { onProductClick(item.id) },
                                    onAdd = { onAddToCart(item) },
                                    onRemove = { onRemoveFromCart(item.id) },
                                )
                            }

                            // The footer spans every column (maxLineSpan, here 2), so it sits on
                            // its own row beneath the products.
                            if (uiState.isLoadingMore) {
                                item(span = { GridItemSpan(maxLineSpan) }) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 12.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        ShimmerCardSkeleton()
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Reached only when products are loaded but the current filters match none
                        // of them, so the action clears the filters instead of reloading.
                        EmptyState(
                            icon = CredixIcons.Catalogo,
                            title = emptyFilterMessage(filters, selectedCategory?.let { categoryChipLabel(it, filters.subcategoryId) }),
                            actionLabel = "Quitar filtros",
                            onAction = { filtersModel.clearAll() },
                        )
                    }
                }

                // Composed after the grid inside the same Box, so it is drawn on top; it is
                // visible only while the cart holds at least one item.
                BarraFlotanteDeAccion(
                    visible = cartItemCount > 0,
                    etiqueta = if (cartItemCount == 1) "Ver carrito · 1 producto" else "Ver carrito · $cartItemCount productos",
                    montoCents = cartTotalCents,
                    onAccion = onCartClick,
                )
            }
        }
    }

    // Composed outside the main Column, so the sheet is not clipped by the collapsible region or
    // the grid area.
    if (showFilterSheet) {
        // The preview count only runs the filters over pages already loaded, so it can be lower
        // than the full catalog's matches. Applying sets the sort first and then the price range.
        CatalogFilterSheet(
            filters = filters,
            // Live preview count for the filters currently shown in the sheet.
            resultCount = { hypothetical -> applyCatalogFilters(uiState.items, hypothetical).size },
            onApplyFilters = { sort, minCents, maxCents ->
                filtersModel.setSort(sort)
                filtersModel.setPriceRange(minCents, maxCents)
            },
            onDismiss = { showFilterSheet = false },
        )
    }
}

/**
 * Measures the content at its natural height, reports that height, and
 * lays out only what remains after shifting the content by [offsetPx]
 * (clipped to the resulting bounds).
 */
private fun Modifier.collapsibleHeight(
    offsetPx: () -> Float,
    onNaturalHeightMeasured: (Int) -> Unit,
): Modifier = clipToBounds().layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
    // Reported on every measure pass, so the header state always knows the full height even while
    // the region is partly collapsed.
    onNaturalHeightMeasured(placeable.height)
    // For a natural height of 200 px and an offset of -80, 120 px stays visible; an offset of -250
    // gives 0, and any positive offset is capped at 200.
    val visibleHeight = (placeable.height + offsetPx().roundToInt()).coerceIn(0, placeable.height)
    layout(placeable.width, visibleHeight) {
        // The content is shifted by the same offset, so with -80 its top 80 px sit above the
        // bounds and the clipToBounds applied first hides them.
        placeable.placeRelative(0, offsetPx().roundToInt())
    }
}

// ---------------------------------------------------------------------------
// Category / filter labels
// ---------------------------------------------------------------------------

private fun categoryChipLabel(category: CatalogCategory, subcategoryId: Long?): String {
    // When subcategoryId is null or matches none of this category's subcategories, the label is
    // just the category name.
    val sub = category.subcategories.firstOrNull { it.id == subcategoryId }
    return if (sub != null) "${category.name} · ${sub.name}" else category.name
}

private fun emptyFilterMessage(filters: CatalogFilters, categoryLabel: String?): String {
    // Only one price part is added: both bounds give a range, otherwise whichever single bound is
    // set. A blank query adds nothing.
    val parts = buildList {
        if (filters.minPriceUsdCents != null && filters.maxPriceUsdCents != null) {
            add("entre ${filters.minPriceUsdCents.formatUsdCents()} y ${filters.maxPriceUsdCents.formatUsdCents()}")
        } else if (filters.minPriceUsdCents != null) {
            add("desde ${filters.minPriceUsdCents.formatUsdCents()}")
        } else if (filters.maxPriceUsdCents != null) {
            add("hasta ${filters.maxPriceUsdCents.formatUsdCents()}")
        }
        categoryLabel?.let { add("en $it") }
        filters.query.takeIf { it.isNotBlank() }?.let { add("para «$it»") }
    }.joinToString(" ")

    // With no price bounds, no category label and a blank query the parts string is empty and the
    // generic sentence is returned; otherwise the parts, joined by single spaces, complete one
    // sentence.
    return if (parts.isBlank()) "Ningún producto encontrado con estos filtros." else "Ningún producto $parts."
}

@Composable
private fun CatalogGridSkeleton(modifier: Modifier = Modifier) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Uses the same two columns, padding and spacing as the real grid, so the layout does not
        // jump when products arrive.
        items(SKELETON_CARD_COUNT) {
            ShimmerCardSkeleton()
        }
    }
}

/**
 * Placeholder mimicking [ProductCard]'s rough shape, with a pulsing alpha,
 * shown while the catalog loads.
 */
@Composable
private fun ShimmerCardSkeleton() {
    val infiniteTransition = rememberInfiniteTransition(label = "catalog-shimmer")
    // Alpha moves from 0.25 to 0.55 over 700 ms, then back, so one full pulse takes 1400 ms. Each
    // placeholder runs its own transition.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.25f,
        targetValue = 0.55f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "catalog-shimmer-alpha",
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(CredixTheme.superficie),
    ) {
        // The image area gets square corners because the outer Column's clip already rounds the
        // card's corners. Its height is width / 0.8, so a 160 dp wide card gets a 200 dp tall
        // block.
        SkeletonShimmerBlock(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.8f),
            alpha = alpha,
            shape = RoundedCornerShape(0.dp),
        )
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SkeletonShimmerBlock(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(14.dp),
                alpha = alpha,
            )
            // The three text bars get decreasing widths (full, 60 %, 40 %) to imitate name, price
            // and a shorter line.
            SkeletonShimmerBlock(
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .height(20.dp),
                alpha = alpha,
            )
            SkeletonShimmerBlock(
                modifier = Modifier
                    .fillMaxWidth(0.4f)
                    .height(12.dp),
                alpha = alpha,
            )
        }
    }
}

@Composable
private fun SkeletonShimmerBlock(
    modifier: Modifier,
    alpha: Float,
    shape: RoundedCornerShape = RoundedCornerShape(6.dp),
) {
    // The shared alpha is applied to the fill color rather than to the whole Box, so every block
    // in a card pulses in step.
    Box(
        modifier = modifier
            .clip(shape)
            .background(CredixPapelVariante.copy(alpha = alpha)),
    )
}

@Composable
private fun CartButton(
    itemCount: Int,
    onClick: () -> Unit,
) {
    BadgedBox(
        badge = {
            if (itemCount > 0) {
                // The badge is composed only when the cart is not empty, so a zero count shows no
                // badge.
                Badge { Text(itemCount.toString()) }
            }
        },
    ) {
        IconButton(onClick = onClick) {
            Icon(
                imageVector = CredixIcons.Carrito,
                contentDescription = "Ver carrito",
            )
        }
    }
}
