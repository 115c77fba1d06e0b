// Stand-in for the Google consent SDK: the location lookup cannot be made here, so the location
// counts as unknown and isRequestLocationInEeaOrUnknown answers true.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor() {
    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    companion object {
        fun getInstance(context: Context) = ConsentInformation()
    }
}
