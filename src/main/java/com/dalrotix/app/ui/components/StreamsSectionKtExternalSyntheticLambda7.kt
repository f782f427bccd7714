/*
 * Wraps providerTabValue as a function object mapping a ProviderFilterTab to that call's result.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

class StreamsSectionKtExternalSyntheticLambda7 : (ProviderFilterTab) -> Any? {

    override fun invoke(tab: ProviderFilterTab): Any? {
        return providerTabValue(tab)
    }
}
