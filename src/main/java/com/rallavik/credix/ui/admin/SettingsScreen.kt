/*
 * Renders the merchant settings form from a single SettingsUiState collected from
 * SettingsViewModel, and sends every edit back to that view model through its change handlers.
 * While the state reports loading, placeholder blocks stand in for the whole form. Once loaded, a
 * scrolling column shows three navigation cards, then grouped cards for the exchange rate,
 * installment plan, late fees and mail server. Below them sit the saved and error banners, the
 * save button, a switch row and logout. The screen keeps no state of its own: what each field
 * shows and whether saving is allowed both come from the view model's state.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.CredixApp
import com.rallavik.credix.ui.common.EtiquetaConAyuda
import com.rallavik.credix.ui.common.TextoDeAyuda
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.HuellaSwitchRow
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.ShimmerBlock
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.sectionTitleStyle
import com.rallavik.credix.viewmodel.admin.InstallmentFrequencyOption
import com.rallavik.credix.viewmodel.admin.LateFeeAccrualOption
import com.rallavik.credix.viewmodel.admin.LateFeeTypeOption
import com.rallavik.credix.viewmodel.admin.SettingsUiState
import com.rallavik.credix.viewmodel.admin.SettingsViewModel
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Admin settings screen for the merchant's trading terms: the FX
 * rate used to show prices in bolívares, the default credit terms
 * new orders are built from (down payment %, installment count,
 * frequency), late-fee policy and the mail server settings.
 */
@Composable
fun SettingsScreen(
    app: CredixApp,
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onNavigateToCatalog: () -> Unit,
    onNavigateToPaymentAccounts: () -> Unit,
    onNavigateToLevels: () -> Unit,
) {
    // Each new state the view model emits recomposes the screen. With the default minimum
    // lifecycle state, collection pauses while the screen is below STARTED and resumes when it
    // returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        // The header sits outside the loading branch, so the back action stays reachable while the
        // settings load.
        ScreenHeader(
            title = "Ajustes de comercio",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        // While loading, the shimmer replaces everything below the header, including the
        // navigation cards, the save button and logout, so none of them can be used until the
        // first load finishes.
        if (uiState.isLoading) {
            SettingsFormShimmer()
        } else {
            // The column fills the remaining height and scrolls, because the cards together are
            // taller than most screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The three navigation cards only call the callbacks passed in. They read no
                // state, so they show the same way whatever the form holds.
                CatalogoEntryRow(onClick = onNavigateToCatalog)
                CuentasDeCobroEntryRow(onClick = onNavigateToPaymentAccounts)
                NivelesEntryRow(onClick = onNavigateToLevels)
                // Each settings card gets the same state object and the view model, reads its own
                // fields from the first and reports edits to the second.
                MonedaYTasaCard(uiState, viewModel)
                InvariantBanner()
                PlanDeCuotasCard(uiState, viewModel)
                MoraCard(uiState, viewModel)
                CorreoCard(uiState, viewModel)
                // The confirmation shows only while the state flag is true. This screen never
                // clears the flag itself.
                if (uiState.justSaved) {
                    SavedBanner()
                }
                // On an error, the retry button calls load, not save, so it fetches the stored
                // settings again instead of resubmitting the form.
                uiState.errorMessage?.let { message ->
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        OutlinedButton(onClick = viewModel::load) {
                            Text("Reintentar")
                        }
                    }
                }
                // Saving is allowed only when the state says the form is valid and no save is
                // running, so repeated taps can't start a second save while one is in flight.
                Button(
                    onClick = viewModel::save,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = uiState.isFormValid && !uiState.isSaving,
                ) {
                    // While a save runs, a small spinner replaces the label. The button is already
                    // disabled at that point.
                    if (uiState.isSaving) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                    } else {
                        Text("Guardar ajustes")
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                // This row is the only child that receives the app object instead of the view
                // model.
                HuellaSwitchRow(app)
                OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
                    Text("Cerrar sesión")
                }
            }
        }
    }
}

/**
 * Settings-hub entry point that navigates to the article catalog.
 */
@Composable
private fun CatalogoEntryRow(onClick: () -> Unit) {
    // The clickable modifier sits on the card itself, so a tap anywhere on it, not just the arrow,
    // runs onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    "Catálogo",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Artículos y precios en dólares disponibles como catálogo en los " +
                        "pedidos.",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                )
            }
            // The arrow carries a content description, so screen readers announce where the card
            // leads.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Ir al catálogo de artículos",
                tint = CredixTheme.tintaSuave,
            )
        }
    }
}

/**
 * Settings-hub entry point — navigates to the payment accounts
 * screen, mirroring [CatalogoEntryRow].
 */
@Composable
private fun CuentasDeCobroEntryRow(onClick: () -> Unit) {
    // Same layout and styling as the catalog card. Only the texts and the callback differ.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    "Cuentas de cobro",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Cuentas bancarias a las que tus clientes deben realizar sus pagos.",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                )
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Ir a las cuentas de cobro",
                tint = CredixTheme.tintaSuave,
            )
        }
    }
}

/**
 * Settings-hub entry point that navigates to the levels screen
 * ("Niveles"). Mirrors the two entry rows above.
 */
@Composable
private fun NivelesEntryRow(onClick: () -> Unit) {
    // Same layout and styling as the catalog card. Only the texts and the callback differ.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    "Niveles",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Puntuación mínima para cada nivel de credibilidad.",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                )
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Ir a configuración de niveles",
                tint = CredixTheme.tintaSuave,
            )
        }
    }
}

/**
 * One titled card grouping related settings, with a short help
 * text under the title and the section's fields below it.
 */
@Composable
private fun SettingsGroupCard(
    title: String,
    helpText: String,
    content: @Composable () -> Unit,
) {
    // The card's colors, 20 dp corners and 2 dp elevation match the navigation cards, so grouped
    // settings and entry points look alike.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The tight 2 dp spacing keeps the help text visually attached to its title, while the
            // outer 14 dp spacing separates the fields that content() adds.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, style = sectionTitleStyle, color = CredixTheme.tinta)
                Text(
                    text = helpText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                )
            }
            content()
        }
    }
}

/**
 * Shows the stored exchange rate and who last changed it, above an editable field for the new
 * rate. The stored value and the edit text are separate state fields, so typing doesn't change the
 * displayed rate until the state changes.
 */
@Composable
private fun MonedaYTasaCard(uiState: SettingsUiState, model: SettingsViewModel) {
    SettingsGroupCard(
        title = "Moneda y tasa",
        helpText = "Los precios se calculan en dólares. Esta tasa es solo para mostrarlos también en bolívares en toda la app.",
    ) {
        // The current-rate line appears only when a stored rate exists. With none stored, only the
        // input is shown.
        uiState.fxRateActual?.let { actual ->
            Text(
                text = "1 USD = ${formatRateForDisplay(actual)} Bs",
                style = MaterialTheme.typography.titleMedium,
                color = CredixTheme.tinta,
            )
        }
        uiState.fxUpdatedAt?.let { updatedAt ->
            val fecha = formatShortDate(updatedAt.take(10))
            // With a known author the suffix becomes " por " plus that name. With none, orEmpty
            // yields an empty string and the line ends at the date.
            val quien = uiState.fxUpdatedBy?.let { " por $it" }.orEmpty()
            Text(
                text = "Actualizada el $fecha$quien",
                style = MaterialTheme.typography.labelLarge,
                color = CredixTheme.tintaSuave,
            )
        }
        // The raw text goes to the view model on every keystroke. The decimal keyboard only shapes
        // the input, and any validation shows up here through hasInvalidFxRate as the error state.
        OutlinedTextField(
            value = uiState.fxRateText,
            onValueChange = model::onFxRateChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Tasa de cambio (bolívares por 1 USD)") },
            supportingText = {
                Text("Ejemplo: 36,50 significa que cada dólar equivale a 36,50 Bs.")
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            isError = uiState.hasInvalidFxRate,
        )
    }
}

@Composable
private fun PlanDeCuotasCard(uiState: SettingsUiState, model: SettingsViewModel) {
    SettingsGroupCard(
        title = "Plan de cuotas",
        helpText = "Cómo se arma cada venta a crédito por defecto: cuánto paga el cliente al momento y en cuántas partes el resto.",
    ) {
        // The down payment text is passed to the view model unchanged. This field sets no keyboard
        // type or error flag of its own.
        OutlinedTextField(
            value = uiState.downPaymentPctText,
            onValueChange = model::onDownPaymentPctChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Cuota inicial (%)") },
            supportingText = { Text("Porción del total que el cliente paga de inmediato.") },
            singleLine = true,
        )
        // Unlike the method references used for the other fields, this handler is built by calling
        // InstallmentsCountChangeHandler with the model, and that call runs again on every
        // recomposition.
        OutlinedTextField(
            value = uiState.installmentsCountText,
            onValueChange = InstallmentsCountChangeHandler(model),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Cantidad de cuotas") },
            supportingText = { Text("En cuántas partes iguales se distribuye el resto restante.") },
            singleLine = true,
        )
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            EtiquetaConAyuda(
                titulo = "Frecuencia de cobro",
                ayuda = "Cada cuánto vence una cuota.",
            )
            // One row is drawn per enum entry, in declaration order. A row shows as selected only
            // when its entry equals the state's frequency.
            InstallmentFrequencyOption.entries.forEach { option ->
                FilaDeOpcion(
                    label = option.label,
                    selected = uiState.frequency == option,
                    onSelect = { model.onFrequencyChange(option) },
                )
            }
        }
    }
}

/**
 * Lets the admin pick the late-fee type, and shows the value and accrual inputs only when a fee is
 * actually charged.
 */
@Composable
private fun MoraCard(uiState: SettingsUiState, model: SettingsViewModel) {
    SettingsGroupCard(
        title = "Mora",
        helpText = "Qué se le suma a una cuota que no se paga a tiempo, cuántos días de margen tiene el cliente antes de que empiece a aplicarse, y cada cuánto se vuelve a cobrar mientras siga atrasada. Ya se descuenta del saldo del pedido.",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Tipo de mora", color = CredixTheme.tinta, style = MaterialTheme.typography.bodyLarge)
            // Choosing a type goes to the view model. The visibility of the two fields below
            // follows from the new state.
            LateFeeTypeOption.entries.forEach { option ->
                FilaDeOpcion(
                    label = option.label,
                    selected = uiState.lateFeeType == option,
                    onSelect = { model.onLateFeeTypeChange(option) },
        )
            }
        }
        // Hiding the value field for NONE doesn't clear lateFeeValueText, so switching back to a
        // fee type shows the previous text again. Enter and exit each expand or shrink and fade
        // together over 180 ms.
        AnimatedVisibility(
            visible = uiState.lateFeeType != LateFeeTypeOption.NONE,
            enter = expandVertically(tween(180)) + fadeIn(tween(180)),
            exit = shrinkVertically(tween(180)) + fadeOut(tween(180)),
        ) {
            OutlinedTextField(
                value = uiState.lateFeeValueText,
                onValueChange = model::onLateFeeValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        when (uiState.lateFeeType) {
                            LateFeeTypeOption.PERCENTAGE -> "Porcentaje de mora (%)"
                            LateFeeTypeOption.FIXED -> "Monto fijo de mora (USD)"
                            // This branch still renders while the exit animation plays.
                            // AnimatedVisibility keeps its content composed as it shrinks, and the
                            // content then reads the new NONE type, so the label needs a neutral
                            // text.
                            LateFeeTypeOption.NONE -> "Valor de mora"
                        },
                    )
                },
                supportingText = { Text(lateFeeValueHelpText(uiState.lateFeeType)) },
                singleLine = true,
            )
        }
        // Grace days use the numeric keyboard. The text still goes to the view model unchecked
        // here.
        OutlinedTextField(
            value = uiState.lateFeeGraceDaysText,
            onValueChange = model::onLateFeeGraceDaysChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Días de gracia") },
            supportingText = {
                Text("Días después del vencimiento antes de que se aplique la mora.")
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // The accrual only means something when a fee is charged, so it hides with the value
        // field. Grace days, by contrast, stay visible for every type.
        AnimatedVisibility(
            visible = uiState.lateFeeType != LateFeeTypeOption.NONE,
            enter = expandVertically(tween(180)) + fadeIn(tween(180)),
            exit = shrinkVertically(tween(180)) + fadeOut(tween(180)),
        ) {
            // Accrual choices use the same radio rows as frequency and type. Selection is by
            // equality with lateFeeAccrual.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                EtiquetaConAyuda(
                    "Cada cuánto se cobra",
                    "Mientras la cuota siga sin pagar, el sistema la vuelve a " +
                        "marcar y a cobrar la mora según el tipo definido arriba."
                )
                LateFeeAccrualOption.entries.forEach { option ->
                    FilaDeOpcion(
                        label = option.label,
                        selected = uiState.lateFeeAccrual == option,
                        onSelect = { model.onLateFeeAccrualChange(option) },
                    )
                }
            }
        }
    }
}

/**
 * Returns the help text under the fee value field. The empty string for NONE only appears during
 * the field's exit animation, since the field is otherwise hidden for that type.
 */
private fun lateFeeValueHelpText(type: LateFeeTypeOption): String =
    when (type) {
        LateFeeTypeOption.PERCENTAGE -> "Porcentaje que se suma sobre el saldo de la cuota vencida."
        LateFeeTypeOption.FIXED -> "Monto fijo que se suma a la cuota vencida."
        LateFeeTypeOption.NONE -> ""
    }

/**
 * Draws a fixed column of grey blocks at card padding. It reads no state, so its shape doesn't
 * follow the real form if that form changes.
 */
@Composable
private fun SettingsFormShimmer() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Placeholder blocks shaped like the form's labels and fields
        // while the settings load.
        ShimmerBlock(width = 140.dp, height = 20.dp)
        ShimmerBlock(width = 280.dp, height = 56.dp)
        ShimmerBlock(width = 160.dp, height = 20.dp)
        ShimmerBlock(width = 280.dp, height = 56.dp)
        ShimmerBlock(width = 280.dp, height = 56.dp)
        ShimmerBlock(width = 140.dp, height = 20.dp)
        ShimmerBlock(width = 280.dp, height = 56.dp)
    }
}

/**
 * Shows a fixed explanation of how an order's balance is derived. It takes no parameters and reads
 * no state, and sits between the exchange-rate card and the installment plan.
 */
@Composable
private fun InvariantBanner() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "Cómo cuenta el sistema el saldo de un pedido",
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = "El saldo restante de un pedido es su monto total menos la cuota " +
                    "inicial ya pagada al momento de la venta, menos todos los abonos " +
                    "registrados después. Nunca cambia por sí solo: depende siempre de " +
                    "esos cuatro números. Los avisos de pago atrasado se revisan solos " +
                    "cada hora.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Uses the theme's "current" status pair, container and matching text color, so the confirmation
 * takes the status palette's colors instead of the card surface.
 */
@Composable
private fun SavedBanner() {
    val statusColors = CredixTheme.statusColors
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = statusColors.current,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Text(
            text = "Ajustes guardados.",
            modifier = Modifier.padding(12.dp),
            color = statusColors.onCurrent,
        )
    }
}

/**
 * Reusable radio-button row — selecting it invokes [onSelect].
 * Used by every mutually-exclusive choice in [SettingsScreen].
 */
@Composable
private fun FilaDeOpcion(
    label: String,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    // The whole row is selectable and marked with the radio-button role, so the label is part of
    // the tap target and accessibility services treat the row as one radio option.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onClick set to null, the radio button only shows the selection, and the row's
        // selectable modifier handles the click.
        RadioButton(selected = selected, onClick = null)
        Text(
            text = label,
            modifier = Modifier.padding(start = 8.dp),
            color = CredixTheme.tinta,
        )
    }
}

/**
 * The SMTP configuration card. Leaving the password blank keeps the
 * one already stored.
 */
@Composable
private fun CorreoCard(state: SettingsUiState, model: SettingsViewModel) {
    SettingsGroupCard(
        title = "Correo",
        helpText = "Servidor desde el que salen los avisos por correo a los clientes. " +
            "Los avisos dentro de la app funcionan sin esto; el correo, no.",
    ) {
        // The warning pill uses the due-soon status colors and disappears as soon as the state
        // reports the server as configured.
        if (!state.smtpConfigured) {
            StatusPill(
                label = "Todavía no manda correos",
                containerColor = CredixTheme.statusColors.dueSoon,
                contentColor = CredixTheme.statusColors.onDueSoon,
            )
        }
        OutlinedTextField(
            value = state.smtpHostText,
            onValueChange = model::onSmtpHostChange,
            label = { Text("Servidor SMTP") },
            placeholder = { Text("smtp.gmail.com") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The port is edited as text on a numeric keyboard. Whether it is valid comes from
        // hasInvalidSmtpPort.
        OutlinedTextField(
            value = state.smtpPortText,
            onValueChange = model::onSmtpPortChange,
            label = { Text("Puerto") },
            placeholder = { Text("587") },
            isError = state.hasInvalidSmtpPort,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.smtpUsernameText,
            onValueChange = model::onSmtpUsernameChange,
            label = { Text("Usuario") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // PasswordVisualTransformation only masks the characters on screen. The state still holds
        // the typed text unchanged.
        OutlinedTextField(
            value = state.smtpPasswordText,
            onValueChange = model::onSmtpPasswordChange,
            label = { Text("Contraseña") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The hint depends on smtpConfigured: once a server is saved, it explains that a blank
        // field keeps the stored password. Before that, it says the password isn't shown again
        // after saving.
        TextoDeAyuda(
            if (state.smtpConfigured) {
                "Deja la contraseña vacía para no cambiar la que ya está guardada."
            } else {
                "Por seguridad, la contraseña no se muestra nunca después de guardarla."
            },
        )
        OutlinedTextField(
            value = state.smtpFromEmailText,
            onValueChange = model::onSmtpFromEmailChange,
            label = { Text("Correo remitente") },
            placeholder = { Text("pagos@tu-negocio.example") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the switch toggles TLS. The label beside it has no click handler, so tapping
            // the text does nothing.
            Switch(
                checked = state.smtpUseTls,
                onCheckedChange = model::onSmtpUseTlsChange,
            )
            EtiquetaConAyuda(
                titulo = "Usar TLS",
                ayuda = "Déjalo activado salvo que tu proveedor indique lo contrario.",
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}

/**
 * Rounds the stored rate (bolívares per dollar) to two decimals with
 * a comma separator for display, e.g. "36,50", without touching the
 * value the admin edits in the input below. A value that can't be
 * parsed is shown as is.
 */
private fun formatRateForDisplay(raw: String): String =
    runCatching { BigDecimal(raw).setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') }
        .getOrDefault(raw)
