package com.quavidor.pojo

/**
 * A retailer under the signed-in distributor; the spinner shows its name.
 */
class DownlinePojo(val mobile: String, val name: String, val balance: String) {
    override fun toString() = name
}
