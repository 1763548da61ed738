/*
 * Suspending function object that searches the manager for addresses matching the query; a null
 * result is returned as is.
 */
package dralalio.launcher.weather

import android.location.Address
import kotlinx.coroutines.CoroutineScope

internal class FixedLocationAddressesCoroutine(
    private val manager: WeatherManager,
    private val query: String
) : suspend (CoroutineScope) -> List<Address>? {
    override suspend fun invoke(scope: CoroutineScope): List<Address>? = manager.searchLocationsOf(query)
}
