/*
 * Returns the lazy owner's ViewModelStore on each invoke, so the owner is resolved only when first
 * needed.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class BaseUCFragmentViewModelStore6(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
