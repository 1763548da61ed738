package common

import android.location.Address
import app.purchase.getAddressLabel

/** The name shown for a place (its locality, else the closest smaller/larger area, else its first address line). */
fun Address.toDisplayName(): String? = getAddressLabel(this)
