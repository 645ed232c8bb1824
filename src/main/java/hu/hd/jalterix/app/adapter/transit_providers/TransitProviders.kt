/*
 * Lists the supported transit providers, each pairing a name string resource and a logo drawable
 * with a slug that builds its package name. @Keep stops code shrinking from removing or renaming
 * the enum, so its constants stay reachable by name. The slug stays private and is exposed only
 * through packagename.
 */
package hu.hd.jalterix.app.adapter.transit_providers

import androidx.annotation.Keep
import hu.hd.jalterix.R

@Keep
enum class TransitProviders constructor(
    var nameRes: Int,
    var image: Int,
    private val nameSlug: String) {

    BUDAPEST(R.string.transit_provider_budapest, R.drawable.logo_bkv, "budapest"),
    KECSKEMET(R.string.transit_provider_kecskemet, R.drawable.logo_kvt, "kecskemet"),
    MAV(R.string.transit_provider_mav, R.drawable.logo_mavinform, "mav"),
    MISKOLC(R.string.transit_provider_miskolc, R.drawable.logo_midkk, "miskolc"),
    PECS(R.string.transit_provider_pecs, R.drawable.logo_pkv, "pecs"),
    SZEGED(R.string.transit_provider_szeged, R.drawable.logo_szkt, "szeged");

    /**
     * The package name is built from the slug, for example "hu.hd.jalterix.pecs" for PECS.
     */
    val packagename: String
        get() = "hu.hd.jalterix.$nameSlug"
}
