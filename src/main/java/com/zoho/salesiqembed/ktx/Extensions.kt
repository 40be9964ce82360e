/*
 * Null checks. isNotNullAndEmpty is false for null and for "", and true for " ".
 */
package com.zoho.salesiqembed.ktx

fun Any?.isNull(): Boolean = this == null

fun Any?.isNotNull(): Boolean = this != null

fun isNotNullAndEmpty(value: String?): Boolean = !value.isNullOrEmpty()
