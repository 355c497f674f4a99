package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.viewmodel.payments.PaymentAccountTypeOption

/**
 * Exhaustive when: adding a new account type fails to compile until it gets a currency.
 */
internal fun defaultCurrencyFor(accountType: PaymentAccountTypeOption): PaymentAccountCurrencyOption {
    return when (accountType) {
        PaymentAccountTypeOption.PAGO_MOVIL, PaymentAccountTypeOption.TRANSFERENCIA ->
            PaymentAccountCurrencyOption.VES
        PaymentAccountTypeOption.ZELLE, PaymentAccountTypeOption.EFECTIVO, PaymentAccountTypeOption.OTRO ->
            PaymentAccountCurrencyOption.USD
    }
}
