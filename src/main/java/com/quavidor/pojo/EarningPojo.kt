package com.quavidor.pojo

/**
 * One row of a list: date (or mobile number) first, then sales and charges (or the amount).
 */
class EarningPojo(val id: String, val date: String, val sales: String, val charges: String)
