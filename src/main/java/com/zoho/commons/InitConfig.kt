package com.zoho.commons

/**
 * The configuration an app may pass to init. Nothing reads a member of it yet.
 */
class InitConfig
