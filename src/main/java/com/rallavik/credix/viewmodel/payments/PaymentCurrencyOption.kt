/*
 * Currencies a payment can be in. Each name is also the text sent to the API and matched against
 * account data.
 */
package com.rallavik.credix.viewmodel.payments

enum class PaymentCurrencyOption { USD, VES }
