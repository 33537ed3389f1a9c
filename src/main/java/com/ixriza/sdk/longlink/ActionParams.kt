/*
 * Pairs an action name with its payload of named values.
 */
package com.ixriza.sdk.longlink

data class ActionParams(val action: String, val data: Map<String, Any>)
