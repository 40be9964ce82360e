package com.zoho.livechat.android.constants

object UrlUtil {

    enum class DataCenter {
        Default, EU, CN, IN, AU, JP, CA, SA
    }

    private var dataCenter = DataCenter.Default

    @JvmStatic
    fun setDataCenter(dataCenter: DataCenter) {
        this.dataCenter = dataCenter
    }

    @JvmStatic
    fun getDataCenter(): DataCenter = dataCenter

    /**
     * The live-chat server of the chosen data center. The system property salesiq.server.url
     * overrides it, so that runs and tests reach a server on this machine.
     */
    @JvmStatic
    fun getServerUrl(): String = System.getProperty("salesiq.server.url")
        ?: "https://${dataCenter.name.lowercase()}.salesiq.service.example"
}
