/*
 * Builds the checkout screen from the CheckoutViewModel's UI state: the customer, the cart lines,
 * the server's payment-plan preview, an expired-credential renewal card, a missing-biometrics
 * warning and a pinned confirm button. State is collected with the lifecycle, so the ViewModel
 * owns every value shown. Each user action goes straight back to a ViewModel method, apart from
 * customer picking, biometric capture, navigation and the created-order hand-off, which go to the
 * caller's lambdas. A lifecycle observer calls onScreenResumed on every resume. A keyed effect
 * hands a newly created order's id to the caller. Within the card, only the date-picker visibility
 * is kept as local state.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.OrderPreviewResponseDto
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.orders.CheckoutUiState
import com.rallavik.credix.viewmodel.orders.CheckoutViewModel
import java.time.Instant
import java.time.ZoneOffset

/**
 * Checkout: cliente del pedido (el cliente se resuelve solo; el personal lo
 * elige), productos, el preview del servidor y "Confirmar pedido". Una
 * credencial vencida se renueva aquí mismo; la biometría incompleta se avisa
 * con el camino a la captura.
 */
@Composable
fun CheckoutScreen(
    viewModel: CheckoutViewModel,
    onPickCustomer: () -> Unit,
    onCaptureBiometrics: (Long) -> Unit,
    onOrderCreated: (Long) -> Unit,
    onBack: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates stop in the background and the latest value shows again on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Al volver (p. ej. de la captura biométrica) el preview se repite si faltaban ángulos.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. onDispose removes the
    // old observer so it cannot keep calling the ViewModel after the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        // An observer added to a lifecycle that is already resumed is sent the events up to
        // ON_RESUME. So onScreenResumed also runs on first entry, not only when coming back from
        // another screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.onScreenResumed()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Once per created order: the caller clears the cart and opens the order.
    LaunchedEffect(state.createdOrder) {
        // The effect restarts only when createdOrder changes to a different value. A null value
        // does nothing, and recompositions with the same order do not call onOrderCreated again.
        state.createdOrder?.let { onOrderCreated(it.id) }
    }

    // The outer column stacks the header, the scrolling body and the confirm button.
    // statusBarsPadding keeps the header clear of the status bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Confirmar pedido",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        // weight(1f) gives the scrolling body all the height left after the header and button.
        // This keeps the confirm button pinned at the bottom however long the content is.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CheckoutCustomerCard(state, onPickCustomer)

            CheckoutSection("Productos") {
                // Each line total is computed locally as unit price in cents times quantity, for
                // example 1999 × 3 = 5997 cents, and is then formatted. It does not come from the
                // preview.
                state.cartItems.forEach { item ->
                    CheckoutLine(
                        "${item.product.name} × ${item.quantity}",
                        formatUsdCents(item.product.priceUsdCents * item.quantity),
                    )
                }
            }

            // The spinner and the preview are checked separately. If the state holds both a
            // loading flag and an earlier preview, the spinner shows above that preview.
            if (state.isLoadingPreview) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text("Calculando el plan de pago…", color = CredixTheme.tintaSuave)
                }
            }
            state.preview?.let { CheckoutPreview(it) }

            // The renewal card appears only while credentialExpiredAt is non-null. Its start,
            // edit, submit and cancel handlers are ViewModel method references, so all renewal
            // state lives in CheckoutUiState.
            state.credentialExpiredAt?.let { expiredAt ->
                CredentialExpiredCard(
                    expiredAt = expiredAt,
                    state = state,
                    onStart = viewModel::startRenewCredential,
                    onDateChange = viewModel::onRenewExpiresAtChange,
                    onSubmit = viewModel::submitRenewCredential,
                    onCancel = viewModel::cancelRenewCredential,
                )
            }

            // The message joins the angle names with ", ". The second sentence depends on role: a
            // client is sent to their seller, while staff are told to complete the capture
            // themselves.
            if (state.missingBiometricAngles.isNotEmpty()) {
                WarningCard(
                    title = "Biometría incompleta",
                    text = "Faltan las tomas del rostro: ${state.missingBiometricAngles.joinToString(", ")}. " +
                        if (state.isClienteRole) "Acércate a tu vendedor para completarlas." else "Complétalas para poder vender.",
                ) {
                    // customerId is copied to a local val so the null check also covers the value
                    // captured by the click lambda. The capture button appears only for staff with
                    // a customer chosen.
                    val customerId = state.customerId
                    if (!state.isClienteRole && customerId != null) {
                        OutlinedButton(onClick = { onCaptureBiometrics(customerId) }) { Text("Capturar biometría") }
                    }
                }
            }

            state.errorMessage?.let {
                Text(it, color = CredixTheme.vencido, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Whether the button is enabled comes only from canConfirm, which the ViewModel computes.
        // While isCreatingOrder is true, a spinner replaces the label inside the same button.
        Button(
            onClick = viewModel::confirmOrder,
            enabled = state.canConfirm,
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            if (state.isCreatingOrder) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Confirmar pedido", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * The when picks the first case that matches: resolving, then a known name, then staff with no
 * customer. A client with no name who is not resolving sees no text here.
 */
@Composable
private fun CheckoutCustomerCard(state: CheckoutUiState, onPickCustomer: () -> Unit) {
    CheckoutSection("Cliente") {
        when {
            state.isResolvingOwnCustomer -> Text("Buscando tus datos…", color = CredixTheme.tintaSuave)
            state.customerName != null -> Text(state.customerName, style = MaterialTheme.typography.bodyLarge, color = CredixTheme.tinta)
            !state.isClienteRole -> Text("Sin cliente elegido", color = CredixTheme.tintaSuave)
        }
        // Solo el personal elige (o cambia) el cliente; al cliente se lo resuelve solo.
        if (!state.isClienteRole) {
            OutlinedButton(onClick = onPickCustomer) {
                // The button label follows customerId, not customerName. A chosen id whose name is
                // still null reads "Cambiar cliente".
                Text(if (state.customerId == null) "Elegir cliente" else "Cambiar cliente")
            }
        }
    }
}

/**
 * Renders the server's plan as given, with no local arithmetic. The down-payment due date line is
 * skipped when it is null, and each installment adds one line with its number, due date and
 * amount.
 */
@Composable
private fun CheckoutPreview(preview: OrderPreviewResponseDto) {
    CheckoutSection("Plan de pago") {
        CheckoutLine("Total", formatUsdCents(preview.totalUsdCents), bold = true)
        CheckoutLine("Inicial", formatUsdCents(preview.downPaymentUsdCents))
        preview.downPaymentDueDate?.let { CheckoutLine("Inicial vence", formatShortDate(it)) }
        CheckoutLine("Financiado", formatUsdCents(preview.financedUsdCents))
        preview.installments.forEach { cuota ->
            CheckoutLine("Cuota ${cuota.number} · ${formatShortDate(cuota.dueDate)}", formatUsdCents(cuota.amountUsdCents))
        }
    }
}

/**
 * Works in two modes driven by state.isRenewingCredential: a single start button, or a date field
 * with cancel and save. The typed text and the date picker both report through onDateChange, so
 * the ViewModel gets one string either way.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CredentialExpiredCard(
    expiredAt: String,
    state: CheckoutUiState,
    onStart: () -> Unit,
    onDateChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
) {
    // Visibility of the picker is local composition state, not ViewModel state. It resets to
    // hidden whenever this card leaves composition.
    var showDatePicker by remember { mutableStateOf(false) }
    WarningCard(
        title = "Credencial vencida",
        text = "La credencial del cliente venció el ${formatShortDate(expiredAt)}. Renuévala para continuar.",
    ) {
        if (!state.isRenewingCredential) {
            OutlinedButton(onClick = onStart) { Text("Renovar credencial") }
        } else {
            // The field, cancel and save are all disabled while isSubmittingRenewal is true, so
            // the date cannot change mid-request.
            OutlinedTextField(
                value = state.renewExpiresAt,
                onValueChange = onDateChange,
                label = { Text("Nueva vigencia (AAAA-MM-DD)") },
                singleLine = true,
                trailingIcon = {
                    IconButton(onClick = { showDatePicker = true }) {
                        Icon(CredixIcons.Calendario, contentDescription = "Elegir fecha")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSubmittingRenewal,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onCancel, enabled = !state.isSubmittingRenewal) { Text("Cancelar") }
                Button(onClick = onSubmit, enabled = !state.isSubmittingRenewal) { Text("Guardar vigencia") }
            }
        }
    }
    if (showDatePicker) {
        // The picker state is remembered inside the if block, so each opening starts fresh and is
        // not seeded from the text field's current value.
        val pickerState = rememberDatePickerState()
        // Confirm with no date selected only closes the dialog and leaves the field unchanged.
        // Dismissing or cancelling never calls onDateChange.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    // Millis UTC a medianoche: el día civil se toma en UTC.
                    pickerState.selectedDateMillis?.let { millis ->
                        onDateChange(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString())
                    }
                    showDatePicker = false
                }) { Text("Aceptar") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancelar") }
            },
        ) { DatePicker(state = pickerState) }
    }
}

/**
 * Shared by the credential and biometrics warnings. The warning icon and title use the vencido
 * colour, and the actions slot is placed under the body text.
 */
@Composable
private fun WarningCard(title: String, text: String, actions: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CredixTheme.superficie, contentColor = CredixTheme.tinta),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(CredixIcons.Advertencia, contentDescription = null, tint = CredixTheme.vencido, modifier = Modifier.size(18.dp))
                Text(title, fontWeight = FontWeight.SemiBold, color = CredixTheme.vencido)
            }
            Text(text, style = MaterialTheme.typography.bodyMedium)
            actions()
        }
    }
}

/**
 * A titled card used for every checkout section. Its content lambda runs inside a column with 6 dp
 * spacing.
 */
@Composable
private fun CheckoutSection(title: String, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CredixTheme.superficie, contentColor = CredixTheme.tinta),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.labelLarge, color = CredixTheme.tintaSuave)
            content()
        }
    }
}

/**
 * The label takes weight(1f), so a long label wraps and the value stays at the right edge. Setting
 * bold makes both texts bold.
 */
@Composable
private fun CheckoutLine(label: String, value: String, bold: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, modifier = Modifier.weight(1f), fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
        Text(value, color = CredixTheme.marca, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}
