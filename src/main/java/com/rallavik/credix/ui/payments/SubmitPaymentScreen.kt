/*
 * Builds the payment report form for one order and the confirmation shown after sending it.
 * SubmitPaymentScreen collects SubmitPaymentViewModel's uiState and picks one of four views: the
 * confirmation once a submission exists, a spinner while the order loads, a retry message when the
 * order is missing, or the form. The form walks through what is paid (the down payment and
 * installments), which merchant account received it, the payment fields, and a receipt photo from
 * the camera or the gallery. Every edit and the final submit go to the view model. The date field
 * and a picker dialog at the end share a local flag that opens and closes the picker.
 */
package com.rallavik.credix.ui.payments

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.ui.common.BankPickerField
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.LibretaDeCuotas
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.rememberTakePhotoWithPermission
import com.rallavik.credix.ui.common.toCuotaCasillero
import com.rallavik.credix.ui.customers.copyUriToCacheFile
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.payments.PaymentAccountTypeOption
import com.rallavik.credix.viewmodel.payments.PaymentCurrencyOption
import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel
import java.io.File
import java.time.Instant
import java.time.ZoneOffset

/**
 * "Reportar pago": qué se paga (cuotas e inicial), a qué cuenta, cuánto, la referencia, cuándo y
 * desde qué banco, y la foto del comprobante. Al enviarlo muestra la confirmación.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubmitPaymentScreen(
    viewModel: SubmitPaymentViewModel,
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
) {
    // Las piezas del formulario reciben el State y lo leen ellas mismas.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // s is the value read in this composable's scope and drives the branching below, so any state
    // change recomposes the whole screen.
    val s = screenState(state)
    val context = LocalContext.current
    // The cast throws ClassCastException if the application class is not CredixApp. app is only
    // handed to SubmitPaymentButtons.
    val app = context.applicationContext as CredixApp
    // El archivo elegido vive fuera del estado del ViewModel; aquí solo para la vista previa.
    var receiptFile by remember { mutableStateOf<File?>(null) }
    // The camera path and the gallery path both set the preview file and report it to the view
    // model in the same step, so the preview matches what the view model holds. A denied
    // permission goes to onPhotoError instead.
    val tomarFoto = rememberTakePhotoWithPermission(
        onPhoto = { file ->
            receiptFile = file
            viewModel.onReceiptSelected(file)
        },
        onPermissionDenied = viewModel::onPhotoError,
    )
    // GetContent yields a null uri when the user backs out, and then nothing changes. The picked
    // content is copied into a cache file, so the view model receives a File just as on the camera
    // path. A failed copy becomes an error message.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val file = copyUriToCacheFile(context, uri)
            if (file != null) {
                receiptFile = file
                viewModel.onReceiptSelected(file)
            } else {
                viewModel.onPhotoError("No se pudo leer la imagen elegida.")
            }
        }
    }
    // Kept as a plain MutableState instead of a delegated var, because PaymentDateField and
    // setShowDatePicker receive the holder itself and write to it.
    val showDatePicker = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Reportar pago",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        // This branch is checked first, so a finished submission shows the confirmation over every
        // other state of the screen.
        val submitted = s.submitted
        when {
            // Confirmación: el comprobante quedó en revisión.
            submitted != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(CredixIcons.check, null, tint = CredixTheme.marca, modifier = Modifier.size(48.dp))
                Text("¡Comprobante enviado!", style = MaterialTheme.typography.titleLarge)
                // Uses singular wording for exactly one payment. Otherwise it shows the total and
                // the count; for example, 3 payments read "... en 3 pagos" with the plural verb.
                Text(
                    if (s.cantidadDePagosEnviados == 1) {
                        "Enviaste ${formatUsdCents(s.montoEnviadoUsdCents)}. Te avisaremos cuando el comercio lo revise."
                    } else {
                        "Enviaste ${formatUsdCents(s.montoEnviadoUsdCents)} en ${s.cantidadDePagosEnviados} pagos. " +
                            "Te avisaremos cuando el comercio los revise."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                )
                Button(onClick = onSubmitted, modifier = Modifier.fillMaxWidth()) { Text("Listo") }
            }

            // The spinner appears only while no order is held yet. A reload with an order already
            // present keeps the form on screen.
            s.order == null && s.isLoadingOrder -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = CredixTheme.marca) }

            // Reached when loading ended without an order. It shows the view model's error text if
            // set, or a generic message, and the retry button goes through LoadAction.
            s.order == null -> EmptyState(
                icon = CredixIcons.advertencia,
                title = s.errorMessage ?: "No se pudo cargar el pedido.",
                actionLabel = "Reintentar",
                onAction = remember(viewModel) { LoadAction(viewModel) },
            )

            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Qué se paga: el inicial (si se debe) y las cuotas sin pagar.
                Text("¿Qué pagas?", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
                // The down payment row appears only when debeInicial is true. The whole row is
                // clickable and the Checkbox gets a null onCheckedChange, so the box only mirrors
                // includeDownPayment and a tap anywhere on the row toggles it once.
                if (s.debeInicial) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = remember(viewModel) { ToggleIncludeDownPaymentAction(viewModel) }),
                    ) {
                        Checkbox(checked = s.includeDownPayment, onCheckedChange = null)
                        // s.order is read again here, so a safe call is needed even though it is
                        // non-null in this branch. 0 is only a fallback.
                        Text("Incluir el inicial (${formatUsdCents(s.order?.downPaymentUsdCents ?: 0L)})")
                    }
                }
                // Unpaid installments are mapped to the booklet's cell model, and the selection is
                // the view model's id set. Each tap goes through ToggleInstallmentAction, which is
                // remembered per view model, so the same callback instance survives
                // recompositions.
                LibretaDeCuotas(
                    cuotas = s.unpaidInstallments.map { it.toCuotaCasillero() },
                    seleccionadas = s.selectedInstallmentIds,
                    onSeleccionar = remember(viewModel) { ToggleInstallmentAction(viewModel) },
                )
                // The shortcut appears only with two or more unpaid installments.
                if (s.unpaidInstallments.size > 1) {
                    TextButton(onClick = remember(viewModel) { SelectAllMissingAction(viewModel) }) {
                        Text("Elegir todas las que faltan")
                    }
                }
                // The suggested total is only displayed here. This line does not write it into any
                // field.
                Text(
                    "Sugerido: ${formatUsdCents(s.montoSugeridoUsdCents)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                )

                // A qué cuenta se pagó.
                Text("¿A qué cuenta pagaste?", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
                // A spinner shows only while accounts load and none are held yet. The error with
                // retry shows only when there are no accounts to list. Otherwise the accounts are
                // listed, and an empty list with no error renders nothing.
                when {
                    s.isLoadingPaymentAccounts && s.paymentAccounts.isEmpty() ->
                        CircularProgressIndicator(color = CredixTheme.marca, modifier = Modifier.size(24.dp))
                    s.paymentAccountsErrorMessage != null && s.paymentAccounts.isEmpty() -> EmptyState(
                        icon = CredixIcons.advertencia,
                        title = s.paymentAccountsErrorMessage,
                        actionLabel = "Reintentar",
                        onAction = remember(viewModel) { LoadPaymentAccountsAction(viewModel) },
                    )
                    else -> {
                        // Selection is decided by comparing ids, and each card's tap passes its
                        // own account to the remembered action.
                        val onSelected = remember(viewModel) { PaymentAccountSelectedAction(viewModel) }
                        s.paymentAccounts.forEach { cuenta ->
                            CuentaDePagoCard(
                                cuenta = cuenta,
                                selected = cuenta.id == s.selectedPaymentAccountId,
                                onClick = { onSelected(cuenta) },
                            )
                        }
                    }
                }

                // Los datos del pago: solo cuando ya se eligió la cuenta.
                if (s.isPaymentMethodStepValid) {
                    AmountUsdField(viewModel, state)
                    // The second amount field appears only when the chosen currency is VES.
                    if (s.currency == PaymentCurrencyOption.VES) AmountVesField(viewModel, state)
                    ReferenciaField(viewModel, state)
                    // Receives the flag holder, so tapping the date opens the picker dialog drawn
                    // at the end of this function.
                    PaymentDateField(state, showDatePicker)
                    BancoOrigenFieldTop(viewModel, state)

                    Text("Foto del comprobante", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
                    // The camera action, the app and the gallery launcher go to the buttons. The
                    // preview below appears only after a file has been picked on either path.
                    SubmitPaymentButtons(tomarFoto, app, galleryLauncher)
                    receiptFile?.let { ComprobanteImage(it) }
                }

                // The view model's errorMessage, while set, is shown just above the submit button.
                s.errorMessage?.let {
                    Text(it, color = CredixTheme.vencido, style = MaterialTheme.typography.bodyLarge)
                }

                // Disabled while submitting, so a second tap cannot start another submit. During
                // that time the label is replaced by a small spinner.
                Button(
                    onClick = viewModel::submit,
                    enabled = !s.isSubmitting,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (s.isSubmitting) {
                        CircularProgressIndicator(Modifier.size(20.dp))
                    } else {
                        Text("Enviar comprobante")
                    }
                }
            }
        }
    }

    // The picker state is created only while the dialog is shown, so each opening starts from the
    // current parsedPaidAt.
    if (showDatePicker.value) {
        // Material3's DatePicker uses UTC-midnight millis, so the parsed date is converted at UTC.
        // A null date opens the picker with nothing selected.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = s.parsedPaidAt?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli(),
        )
        // Confirming with no selection only closes the dialog. Otherwise the millis are turned
        // back into a LocalDate at UTC, so the day does not shift with the device zone, and sent
        // as ISO yyyy-MM-dd text through onPaidAtChange.
        DatePickerDialog(
            onDismissRequest = { setShowDatePicker(showDatePicker, false) },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                        viewModel.onPaidAtChange(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString())
                    }
                    setShowDatePicker(showDatePicker, false)
                }) { Text("Aceptar") }
            },
            dismissButton = {
                TextButton(onClick = { setShowDatePicker(showDatePicker, false) }) { Text("Cancelar") }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/** Lee el valor actual del estado de la pantalla. */
@Composable
internal fun screenState(state: State<SubmitPaymentUiState>): SubmitPaymentUiState = state.value

/**
 * Lets non-composable callbacks, such as the dialog's buttons, write the shared flag.
 */
internal fun setShowDatePicker(showDatePicker: MutableState<Boolean>, value: Boolean) {
    showDatePicker.value = value
}

/**
 * Controlled single-line field: the shown text comes from s.reference and every keystroke goes to
 * onReferenceChange.
 */
@Composable
internal fun CampoReferencia(s: SubmitPaymentUiState, viewModel: SubmitPaymentViewModel) {
    OutlinedTextField(
        value = s.reference,
        onValueChange = viewModel::onReferenceChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Referencia") },
        singleLine = true,
    )
}

/**
 * Passes both the selected bank code and its display name to the picker. Retry reloads the list
 * through loadBanks, and a pick goes to onOriginBankSelected.
 */
@Composable
internal fun CampoBancoOrigen(s: SubmitPaymentUiState, viewModel: SubmitPaymentViewModel) {
    BankPickerField(
        label = "Banco de origen",
        banks = s.banks,
        isLoading = s.isLoadingBanks,
        errorMessage = s.banksErrorMessage,
        onRetry = viewModel::loadBanks,
        selectedCode = s.originBankCode,
        displayName = s.originBank,
        onSelect = viewModel::onOriginBankSelected,
    )
}

/** Fecha del pago: el campo no se escribe, al tocarlo se abre el calendario. */
@Composable
internal fun CampoFechaDePago(s: SubmitPaymentUiState, onClick: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // Shows formatShortDate of the parsed date's ISO text plus the year, and falls back to the
        // raw paidAtText when no date parses. A future date marks the field as an error with a
        // message below it. onValueChange is empty because the value changes only through the
        // picker.
        OutlinedTextField(
            value = s.parsedPaidAt?.let { "${formatShortDate(it.toString())} ${it.year}" } ?: s.paidAtText,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Fecha del pago") },
            trailingIcon = { Icon(CredixIcons.calendario, contentDescription = null) },
            isError = s.paidAtIsFuture,
            supportingText = if (s.paidAtIsFuture) {
                { Text("La fecha del pago no puede ser futura.") }
            } else null,
            singleLine = true,
        )
        // Capa encima del campo: el campo de solo lectura no entrega los toques.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable(onClick = onClick),
        )
    }
}

/** Una cuenta del comercio para elegir dónde se pagó. */
@Composable
private fun CuentaDePagoCard(cuenta: PaymentAccountDto, selected: Boolean, onClick: () -> Unit) {
    // A selected card gets the light brand fill and a 2 dp brand border. Other cards get the
    // surface color and a 1 dp neutral border.
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) CredixTheme.marcaClara else CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) CredixTheme.marca else CredixTheme.borde),
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // The title line joins the account type label, the bank name if present, and the
            // currency. With no bank name it reads as the label, " · " and the currency.
            Text(
                PaymentAccountTypeOption.fromApiValue(cuenta.accountType).label +
                    (cuenta.bankName?.let { " · $it" } ?: "") + " · ${cuenta.currency}",
                style = MaterialTheme.typography.bodyLarge,
            )
            // A null holder name, document or account number is dropped before joining. If all
            // three are null, the line is empty.
            Text(
                listOfNotNull(cuenta.holderName, cuenta.holderDocument, cuenta.accountNumber).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = CredixTheme.tintaSuave,
            )
        }
    }
}
