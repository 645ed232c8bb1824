/*
 * Holds an app-update status from JSON and turns its raw state string into three flags, each true
 * only on an exact keyword match.
 */
package hu.hd.jalterix.service.api.new2.api.response

import core.SingletonBase

import json.JsonField

data class AppUpdatesResponse(
    @JsonField("state") private val state: String,
    @JsonField("deploy_date") private val deployDate: String,
    @JsonField("extra_button_title") val extraButtonTitle: String?,
    @JsonField("extra_button_url") val extraButtonUrl: String?,
) : SingletonBase() {

    /**
     * The comparisons are case-sensitive, so any other state value leaves all three flags false.
     */
    val isEnabled: Boolean
        get() = "enabled" == state
    val isNotSupported: Boolean
        get() = "not_supported" == state
    val isUpdateAvailable: Boolean
        get() = "update_available" == state

}
