/*
 * Supplies the preference keys used with the default shared preferences and the toast texts that
 * screens show when a field is empty or the device is offline.
 */
package com.earnmobilemoneyindia.util

/**
 * Preference keys and the messages shown to the user.
 */
object AppConstant {
    /**
     * MOBILE and PASSWORD are read back by BaseActivity.request for every signed-in call, so
     * changing either key strands a saved sign-in.
     */
    const val MOBILE = "mobile"
    const val PASSWORD = "password"
    const val USER_ID = "user_id"
    const val SUPPORT_MAIL = "support_mail"
    const val SUPPORT_NUMBER = "support_number"
    const val CUSTOMER_CARE_NUMBER = "customer_care_number"

    const val INTERNET_FAILURE = "Please check your internet connection"
    const val EMPTY_MOBILE_MESSAGE = "Please enter mobile number"
    const val EMPTY_PASSWORD_MESSAGE = "Please enter password"
    const val EMPTY_RETAILER_MESSAGE = "Please select retailer"
    const val AMOUNT_ZERO_ERROR = "Please enter amount"
    const val EMPTY_TXN_PASS_MESSAGE = "Please enter transaction password"
    const val EMPTY_REFERENCE_MESSAGE = "Please enter payment reference"
    const val REMARK_MODE_ERROR = "Please enter remark"
}
