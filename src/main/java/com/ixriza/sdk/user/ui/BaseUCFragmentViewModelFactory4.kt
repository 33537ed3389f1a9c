/*
 * Supplies the ViewModelProvider.Factory for a ViewModel lookup as a function object, resolving
 * the lazy owner on each invoke.
 */
package com.ixriza.sdk.user.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class BaseUCFragmentViewModelFactory4(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // An owner without a default factory, such as a plain ViewModelStoreOwner, makes the
        // fragment's own default factory the result.
        return (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
