package com.application.syntera.api.services

/**
 * The payment methods come from KeyValueData, so the app asks the server nothing here.
 */
interface PaymentMethodService
