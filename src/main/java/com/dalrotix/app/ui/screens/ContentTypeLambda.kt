package com.dalrotix.app.ui.screens

class ContentTypeLambda(private val items: List<Any?>) : (Int) -> Any? {
                // Every item shares the same (null) content type.
                override fun invoke(index: Int): Any? {
                    // The lookup still throws for an out-of-range index before null is returned.
                    items[index]
                    return null
                }
            }
