/*
 * A serializable value holder for one glazy card page: its texts, their colours, an image resource
 * and how the image edge is cut. Anyone can read the fields, but only the chained setters write
 * them, and each setter returns the same page.
 */
package app.cards

import com.kannan.glazy.views.GlazyImageView
import java.io.Serializable

/**
 * One card page of a glazy pager: its texts, their colours, the image and how the image is cut off.
 * Each setter returns the page, so a page is built in one chain.
 */
class PageData : Serializable {

    /**
     * Texts start empty, so a page built without them shows empty strings.
     */
    var title: String = ""
        private set
    var subtitle: String = ""
        private set
    var description: String = ""
        private set
    /**
     * Colours are ARGB ints; any colour left unset stays 0, which is fully transparent.
     */
    var titleColor: Int = 0
        private set
    var subtitleColor: Int = 0
        private set
    var descriptionColor: Int = 0
        private set
    var image: Int = 0
        private set
    var lineColor: Int = 0
        private set

    /** The share of the page's height the image takes, in percent. */
    var imageSize: Int = 100
        private set

    /** The height of the image's cut, in dp. */
    var cutSize: Int = 0
        private set
    /**
     * How many cuts the image edge gets; it starts at one.
     */
    var cutCount: Int = 1
        private set
    var cutType: GlazyImageView.ImageCutType = GlazyImageView.ImageCutType.LINE_POSITIVE
        private set

    //region Chained setters
    fun title(title: String) = apply { this.title = title }

    fun subtitle(subtitle: String) = apply { this.subtitle = subtitle }

    fun description(description: String) = apply { this.description = description }

    fun titleColor(color: Int) = apply { titleColor = color }

    fun subtitleColor(color: Int) = apply { subtitleColor = color }

    fun descriptionColor(color: Int) = apply { descriptionColor = color }

    fun image(imageRes: Int) = apply { image = imageRes }

    fun lineColor(color: Int) = apply { lineColor = color }

    /**
     * The value is stored as given, with no check that it stays within 0..100.
     */
    fun imageSize(percent: Int) = apply { imageSize = percent }

    fun cutSize(dp: Int) = apply { cutSize = dp }

    fun cutCount(count: Int) = apply { cutCount = count }

    fun cutType(type: GlazyImageView.ImageCutType) = apply { cutType = type }
    //endregion
}
