package com.ixriza.sdk.user.ui

/** A click on the item at [position] of a list (adapters, pop-up lists). */
interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}
