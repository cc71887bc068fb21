// Stands in for the MoPub SDK's ViewBinder: the layout of a native ad and the ids of its parts.
package com.mopub.nativeads

class ViewBinder private constructor(val layoutId: Int, val viewIds: Map<String, Int>) {
    class Builder(private val layoutId: Int) {
        private val viewIds = HashMap<String, Int>()

        fun mainImageId(mainImageId: Int) = apply { viewIds["mainImage"] = mainImageId }
        fun iconImageId(iconImageId: Int) = apply { viewIds["iconImage"] = iconImageId }
        fun titleId(titleId: Int) = apply { viewIds["title"] = titleId }
        fun textId(textId: Int) = apply { viewIds["text"] = textId }
        fun callToActionId(callToActionId: Int) = apply { viewIds["callToAction"] = callToActionId }
        fun privacyInformationIconImageId(id: Int) = apply { viewIds["privacyInformationIconImage"] = id }

        fun build() = ViewBinder(layoutId, viewIds)
    }
}
