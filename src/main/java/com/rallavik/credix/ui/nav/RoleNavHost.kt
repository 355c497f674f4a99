/*
 * Builds the navigation shell for a signed-in role and a one-time prompt to turn on fingerprint
 * login. RoleNavHost creates one of each repository over the app's shared network api and json. It
 * passes them to destination objects and registers a route set that depends on the role string. A
 * notifications view model keyed by role is polled while the screen is STARTED. For admin, the
 * pending-payment count is refetched on every route change and feeds the bottom bar badge.
 * HuellaOfrecerDialog waits for stored fingerprint flags to load and shows its dialog only when
 * both are false.
 */
package com.rallavik.credix.ui.nav

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.BankRepositoryImpl
import com.rallavik.credix.data.repository.CategoryAdminRepositoryImpl
import com.rallavik.credix.data.repository.CategoryRepositoryImpl
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.data.repository.CustomerRepositoryImpl
import com.rallavik.credix.data.repository.LevelAdminRepositoryImpl
import com.rallavik.credix.data.repository.NotificationRepositoryImpl
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.OverdueRepositoryImpl
import com.rallavik.credix.data.repository.PaymentAccountRepositoryImpl
import com.rallavik.credix.data.repository.PaymentRepositoryImpl
import com.rallavik.credix.data.repository.ProductAdminRepositoryImpl
import com.rallavik.credix.data.repository.ProductRepositoryImpl
import com.rallavik.credix.data.repository.SettingsRepositoryImpl
import com.rallavik.credix.data.repository.UpcomingInstallmentsRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.huella.HuellaBiometricGateway
import com.rallavik.credix.viewmodel.notifications.NotificationsViewModel
import kotlinx.coroutines.launch

/**
 * Every route is built from the role string, so the same call yields separate, non-overlapping
 * graphs for "admin", "vendedor" and "cliente"; any other role still gets the routes registered
 * outside the role checks.
 */
@Composable
fun RoleNavHost(app: CredixApp, role: String, onLogout: () -> Unit) {
    val navController = rememberNavController()
    // root names the NavHost graph and is passed to destinations that need to address that graph.
    val root = CredixRoutes.roleRoot(role)
    // The remember calls have no keys, so each repository is built once when RoleNavHost enters
    // composition and is reused across recompositions.
    val productRepository = remember { ProductRepositoryImpl(app.network.api, app.network.json) }
    val customerRepository = remember { CustomerRepositoryImpl(app.network.api, app.network.json) }
    val orderRepository = remember { OrderRepositoryImpl(app.network.api, app.network.json) }
    val customerDirectoryRepository = remember { CustomerDirectoryRepositoryImpl(app.network.api, app.network.json) }
    val userRepository = remember { UserRepositoryImpl(app.network.api, app.network.json) }
    val paymentRepository = remember { PaymentRepositoryImpl(app.network.api, app.network.json) }
    val paymentAccountRepository = remember { PaymentAccountRepositoryImpl(app.network.api, app.network.json) }
    val bankRepository = remember { BankRepositoryImpl(app.network.api, app.network.json) }
    val settingsRepository = remember { SettingsRepositoryImpl(app.network.api, app.network.json) }
    val productAdminRepository = remember { ProductAdminRepositoryImpl(app.network.api, app.network.json) }
    val notificationRepository = remember { NotificationRepositoryImpl(app.network.api, app.network.json) }
    val overdueRepository = remember { OverdueRepositoryImpl(app.network.api, app.network.json) }
    val upcomingInstallmentsRepository = remember { UpcomingInstallmentsRepositoryImpl(app.network.api, app.network.json) }
    val categoryRepository = remember { CategoryRepositoryImpl(app.network.api, app.network.json) }
    val categoryAdminRepository = remember { CategoryAdminRepositoryImpl(app.network.api, app.network.json) }
    val levelAdminRepository = remember { LevelAdminRepositoryImpl(app.network.api, app.network.json) }
    // The key includes the role, so each role gets its own NotificationsViewModel in the owning
    // store instead of reusing another role's state.
    val notificationsViewModel: NotificationsViewModel = viewModel(
        key = "notifications-$role",
        factory = NotificationsViewModel.Factory(notificationRepository)
    )
    // The State itself, not its value, is handed to HomeDestination, so only the code that reads
    // it recomposes on updates.
    val notificationsState = notificationsViewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // repeatOnLifecycle runs the block each time the lifecycle reaches STARTED and cancels it on
    // STOP, so polling pauses in the background and resumes on return.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            pollNotifications(notificationsViewModel, context)
        }
    }
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
    // request. The result callback is empty, so a denial changes nothing here, and
    // LaunchedEffect(Unit) asks once per entry into composition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
        LaunchedEffect(Unit) { launcher.launch(Manifest.permission.POST_NOTIFICATIONS) }
    }

    // The back stack entry is observed as State, so each navigation recomposes this function.
    // currentRoute is the registered route pattern, or null before the graph is set.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Held here rather than in a destination so the bottom bar and PaymentApprovalDestination
    // share one count; that destination receives the same state object and can change it.
    val comprobantesPendientes = remember { mutableStateOf(0) }
    if (role == "admin") {
        // Keyed on currentRoute, so the fetch reruns on every navigation. For example, going from
        // home to catalog refetches, and a response with 3 items sets the badge to 3. On failure
        // the previous count stays.
        LaunchedEffect(currentRoute) {
            paymentRepository.getPayments("pending", null, null, 100).onSuccess { response ->
                comprobantesPendientes.value = response.items.size
            }
        }
    }
    // Zero insets stop the Scaffold from adding system-bar padding; only the bottom bar's height
    // is applied to the NavHost below.
    Scaffold(
        contentWindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
        bottomBar = {
            if (isTopLevelRoute(role, currentRoute)) {
                // The bar is shown only on routes isTopLevelRoute accepts, so detail screens have
                // no bottom bar.
                CredixBottomBar(role, currentRoute, comprobantesPendientes.value) { route ->
                    navController.navigate(route) {
                        // Tab switches pop back to the graph's start destination and save the
                        // popped stack, so back from any tab lands on home.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        // Tapping the tab already on top does not push a duplicate entry.
                        launchSingleTop = true
                        // Returning to a tab restores the stack saved when it was left, so nested
                        // screens reopen where they were.
                        restoreState = true
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = CredixRoutes.home(role),
            modifier = Modifier.padding(bottom = padding.calculateBottomPadding()),
            route = root
        ) {
            // Home is the start destination, the target of popUpTo in the bottom bar.
            composable(CredixRoutes.home(role)) {
                HomeDestination(role, orderRepository, userRepository, customerDirectoryRepository, navController, app, notificationsState, this, it)
            }
            composable(CredixRoutes.catalog(role)) {
                // with makes the destination object the receiver, so its Content member resolves
                // against it while it stays inside the composable's scope.
                with(CatalogDestination(navController, productRepository, categoryRepository, role, root)) { Content(it) }
            }
            // Declaring productId as LongType makes Navigation parse that segment as a Long.
            composable(CredixRoutes.productDetailPattern(role), listOf(navArgument("productId") { type = NavType.LongType })) {
                ProductDetailDestination(it, productRepository, navController, role, root)
            }
            composable(CredixRoutes.cart(role)) { CartDestination(it, navController, role, root) }
            // These routes exist only in admin and vendedor graphs; navigating to them under
            // another role fails because the graph has no such destination.
            if (role == "admin" || role == "vendedor") {
                composable(CredixRoutes.registerCustomer(role)) { RegisterCustomerDestination(it, customerRepository, navController, role) }
                composable(CredixRoutes.biometricsPattern(role), listOf(navArgument("customerId") { type = NavType.LongType })) { BiometricDestination(it, navController) }
            }
            composable(CredixRoutes.checkout(role)) { CheckoutDestination(navController, role, orderRepository, customerDirectoryRepository, userRepository, root) }
            if (role == "admin" || role == "vendedor") {
                composable(CredixRoutes.customerPicker(role)) {
                    CustomerPickerDestination(navController, role, orderRepository, customerDirectoryRepository, userRepository, this, it)
                }
            }
            // The destination object is built on each composition and then called with the
            // animated content scope and the back stack entry.
            composable(CredixRoutes.orders(role)) { OrderListDestination(orderRepository, role, navController)(this, it) }
            composable(CredixRoutes.upcomingPayments(role)) { UpcomingPaymentsDestination(upcomingInstallmentsRepository, role, navController)(this, it) }
            composable(CredixRoutes.orderDetailPattern(role), listOf(navArgument("orderId") { type = NavType.LongType })) {
                OrderDetailDestination(orderRepository, paymentRepository, role, navController)(this, it)
            }
            // The defaults let a navigation omit installments and include_down_payment; they then
            // arrive as "" and false.
            composable(
                CredixRoutes.submitPaymentPattern(role),
                listOf(
                    navArgument("orderId") { type = NavType.LongType },
                    navArgument("installments") { type = NavType.StringType; defaultValue = "" },
                    navArgument("include_down_payment") { type = NavType.BoolType; defaultValue = false }
                )
            ) {
                with(SubmitPaymentDestination(orderRepository, paymentRepository, paymentAccountRepository, bankRepository, navController)) { Content(it) }
            }

            // Everything in this block is absent from vendedor and cliente graphs.
            if (role == "admin") {
                composable(CredixRoutes.paymentApproval(role)) {
                    // Receives comprobantesPendientes itself so approving or rejecting can update
                    // the badge without waiting for the next route change.
                    with(PaymentApprovalDestination(paymentRepository, navController, role, comprobantesPendientes)) { Content(it) }
                }
                // invoke is called explicitly inside with, which is the same call as the
                // function-call form used on other routes.
                composable(CredixRoutes.overdueCustomers(role)) { with(OverdueDestination(overdueRepository, navController)) { invoke(it) } }
                composable(CredixRoutes.adminSettings(role)) { with(SettingsDestination(settingsRepository, app, navController, onLogout, role)) { invoke(it) } }
                composable(CredixRoutes.adminProducts(role)) {
                    with(ProductAdminDestination(productAdminRepository, categoryRepository, navController, role)) { invoke(it) }
                }
                composable(CredixRoutes.adminCategories(role)) { with(CategoryAdminDestination(categoryAdminRepository, navController)) { invoke(it) } }
                composable(CredixRoutes.adminPaymentAccounts(role)) { PaymentAccountAdminDestination(paymentAccountRepository, bankRepository, navController)(this, it) }
                composable(CredixRoutes.adminLevels(role)) { LevelAdminDestination(levelAdminRepository, navController)(this, it) }
            }
            if (role == "vendedor" || role == "admin") {
                composable(CredixRoutes.clients(role)) { ClientListDestination(customerDirectoryRepository, navController, role)(this, it) }
                composable(CredixRoutes.customerDetailPattern(role), listOf(navArgument("customerId") { type = NavType.LongType })) {
                    CustomerDetailDestination(customerDirectoryRepository, navController)(this, it)
                }
            }
            // Admin has no profile route; its onLogout path goes through adminSettings instead.
            if (role == "vendedor" || role == "cliente") {
                composable(CredixRoutes.profile(role)) { ProfileDestination(app, userRepository, onLogout)(this, it) }
            }
            // Uses the same view model instance that is polled above, so this screen and home see
            // the same notification state.
            composable(CredixRoutes.notifications(role)) {
                NotificationsDestination(notificationsViewModel, navController, role)(this, it)
            }
        }
    }
}

/**
 * Diálogo que ofrece activar la huella. Se muestra solo si la huella no está
 * activa ni fue ofrecida antes; si se cancela, se marca como ofrecida y no
 * vuelve a aparecer.
 */
@Composable
internal fun HuellaOfrecerDialog(app: CredixApp) {
    // Without a FragmentActivity context the function returns before any state is created, so no
    // dialog appears.
    val activity = LocalContext.current as? FragmentActivity ?: return
    // The gateway is rebuilt only when the activity instance changes.
    val gateway = remember(activity) { HuellaBiometricGateway(activity, app.huellaStore) }
    val scope = rememberCoroutineScope()

    // Sin huella en el dispositivo no hay nada que ofrecer.
    if (!gateway.dispositivoListo()) return

    // Both flows start as true, so the condition below stays false until the stored values
    // arrive. This keeps the dialog from flashing before they load.
    val activa by gateway.activa.collectAsStateWithLifecycle(initialValue = true)
    val ofrecida by app.huellaStore.ofrecida.collectAsStateWithLifecycle(initialValue = true)
    // mostrar is only ever set to true by the effect below, so once the dialog is closed, later
    // flag changes do not hide or reopen it from here.
    val mostrar = remember { mutableStateOf(false) }

    // Reruns whenever either flag emits a new value; with both starting true, the first real false
    // pair turns the dialog on.
    LaunchedEffect(activa, ofrecida) {
        if (!activa && !ofrecida) mostrar.value = true
    }

    // The same handler serves a dismiss request and the "Ahora no" button, so both ways of backing
    // out behave the same.
    val cerrar = remember(scope, app) { HuellaOfrecerDialogClose(scope, mostrar, app) }

    // This return comes after every remember and effect call, so those calls keep the same order
    // on each composition whether or not the dialog shows.
    if (!mostrar.value) return
    // "Activar" clears mostrar before launching huellaOfrecerActivation, so the dialog closes at
    // once. That coroutine runs in the composition's scope and is cancelled if this composable
    // leaves composition.
    AlertDialog(
        onDismissRequest = cerrar,
        title = { Text("¿Activar inicio con huella?") },
        text = { Text("La próxima vez podrás entrar a Credix tocando tu huella.") },
        confirmButton = {
            TextButton(onClick = {
                mostrar.value = false
                scope.launch { huellaOfrecerActivation(app, gateway) }
            }) { Text("Activar") }
        },
        dismissButton = {
            TextButton(onClick = cerrar) { Text("Ahora no") }
        }
    )
}
