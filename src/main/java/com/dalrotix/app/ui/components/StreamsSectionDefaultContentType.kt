package com.dalrotix.app.ui.components

// Default content type for lazy list items: every item shares the same (null) type.
object StreamsSectionDefaultContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so all entries share one type for composition reuse.
     */
    override fun invoke(item: Any?): Any? = null
}
