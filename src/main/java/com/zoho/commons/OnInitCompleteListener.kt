/*
 * Single-method callback that init calls when it ends; it receives no result.
 */
package com.zoho.commons

fun interface OnInitCompleteListener {
    fun onInitComplete()
}
