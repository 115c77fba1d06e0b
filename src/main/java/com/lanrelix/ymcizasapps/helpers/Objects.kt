/*
 * Holds the Stories record: a story's Arabic and English titles and texts, favorite flag, number
 * and type.
 */
package com.lanrelix.ymcizasapps.helpers

class Objects {

    data class Stories(
        val arTitle: String?,
        val enTitle: String?,
        val arStory: String?,
        val enStory: String?,
        val isFavorite: Boolean?,
        val storyNumber: Int?,
        val storyType: String?)
}
