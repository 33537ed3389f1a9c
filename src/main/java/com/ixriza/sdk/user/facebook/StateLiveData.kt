package com.ixriza.sdk.user.facebook

import androidx.lifecycle.MutableLiveData

/** Live data of a screen's state (the picker's permission and media lists). */
class StateLiveData<T> : MutableLiveData<T>()
