package com.ixriza.sdk.component.preload.v2

/**
 * Data class holding the version information of a preloaded template.
 */
data class VersionInfo(
    val url: String,
    val file: String,
    val version: String,
    val bgColor: String
)
