/*
 * Decides whether a media section appears on the home screen. It is shown only when the media feed
 * has items, the pending purchase is entitled, and a wired headset, a Bluetooth A2DP output or a
 * debug flag is present. Purchase, foreground-state and feed callbacks run
 * refreshMediaSuggestions, which may add a one-time suggestion and flips hasMediaItems. Flipping
 * hasMediaItems registers or unregisters a broadcast receiver, and that receiver and a device scan
 * drive the headset and A2DP setters. The setters recompute visibility and push the feed to the
 * home screen, which may also raise a tutorial prompt this class supplies and dismisses through a
 * preference.
 */
package app.purchase

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException

class MediaAppsHsi(
    launcher: LauncherHost,
    homeScreen: HomeScreen,
) : BaseHsi(launcher, homeScreen), PurchaseModel.PurchaseListener, ScrollActions.ScrollActionCallback, PurchaseObserver {
    private val mediaRepository: FeedData = launcher.feedStore.mediaFeed
    /**
     * True only while the feed is non-empty and the purchase is entitled; it gates receiver
     * registration and visibility.
     */
    private var hasMediaItems = false
    /**
     * Last computed visibility; getMediaItems and createItemCard return content only while it is
     * true.
     */
    private var mediaVisible = false
    /**
     * Null when audio is unsupported or the service is not an AudioManager, in which case
     * refreshAudioDevices finds no outputs.
     */
    private val audioManager: AudioManager? = if (FeatureFlags.audioSupported) {
        launcher.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } else null
    private var headsetPlugged = false
    private var a2dpConnected = false
    private var receiverRegistered = false
    /**
     * Read once at construction; when true, visibility ignores audio outputs.
     */
    private var debugMediaEnabled = DebugFlags.MEDIA_TEST.isRefreshing

    /**
     * Acts only on an actual change, so repeated identical broadcasts do not recompute visibility.
     */
    private fun setHeadsetPlugged(plugged: Boolean) {
        if (plugged != headsetPlugged) {
            headsetPlugged = plugged
            updateMediaVisibility()
        }
    }

    private fun setA2dpConnected(connected: Boolean) {
        if (connected != a2dpConnected) {
            a2dpConnected = connected
            updateMediaVisibility()
        }
    }

    /**
     * Example: items present, no headset, A2DP connected gives visible true; if it was false, the
     * tutorial may be shown and the feed is handed to the home screen. An unchanged result returns
     * early.
     */
    private fun updateMediaVisibility() {
        val visible =
            hasMediaItems && (a2dpConnected || headsetPlugged || debugMediaEnabled)
        if (mediaVisible == visible) return
        mediaVisible = visible
        if (visible && launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
            launcher.tutorials.show(PromptType.MEDIA_EXPLANATION, this)
        }
        homeScreen.addHsis(mediaRepository.items)
    }

    /**
     * Scans current outputs so state is correct before any broadcast arrives; wired headsets or
     * headphones set headset, A2DP sets bt, and other types are ignored.
     */
    private fun refreshAudioDevices() {
        var headset = false
        var bt = false
        val devices = if (FeatureFlags.audioSupported) {
            audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        } else null
        devices?.forEach { deviceInfo ->
            when (deviceInfo.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> {
                    headset = true
                }
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> {
                    bt = true
                }
            }
        }
        setHeadsetPlugged(headset)
        setA2dpConnected(bt)
        // The setters skip recomputation when nothing changed, so the debug case needs this
        // explicit call to show media once items appear.
        if (debugMediaEnabled) {
            updateMediaVisibility()
        }
    }

    override fun getMediaItems(): List<ScreenItem> {
        if (mediaVisible) {
            return mediaRepository.items
        }
        return CollectionUtils.emptyList()
    }

    /**
     * Registration resumes on a later onUpdateTick, which calls registerHeadsetReceiver on every
     * tick.
     */
    override fun onPause() {
        unregisterHeadsetReceiver()
    }

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_HEADSET_PLUG -> {
                    // 1 means plugged and 0 unplugged; a missing extra yields -1 and is only
                    // logged.
                    when (val state = intent.getIntExtra("state", -1)) {
                        1 -> setHeadsetPlugged(true)
                        0 -> setHeadsetPlugged(false)
                        else -> LauncherUtils.logError(SwitchCaseException(state))
                    }
                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Defaulting to STATE_ON means a missing extra never clears A2DP; only
                    // STATE_OFF clears it, while connecting is left to the A2DP broadcast.
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_ON,
                    )
                    if (state == BluetoothAdapter.STATE_OFF) {
                        setA2dpConnected(false)
                    }
                }

                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(
                        BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED,
                    )
                    // Any state other than connected, including connecting and disconnecting,
                    // counts as disconnected.
                    setA2dpConnected(state == BluetoothProfile.STATE_CONNECTED)
                }

                else -> LauncherUtils.logError(SwitchCaseException(intent.action))
            }
        }
    }

    override fun shouldShow(type: PromptType): Boolean {
        return when (type) {
            PromptType.MEDIA_EXPLANATION -> {
                launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            }
            else -> throw SwitchCaseException(type)
        }
    }

    override fun createItem(type: PromptType, signatureKey: ActionItem2.SignatureKey): ActionItem2 {
        return when (type) {
            PromptType.MEDIA_EXPLANATION -> {
                // The action stores false under the tutorial key, so shouldShow and
                // updateMediaVisibility stop offering it.
                ActionItem2(
                    signatureKey = signatureKey,
                    titleRes = R.string.media_title,
                    iconRes = R.drawable.ic_media,
                    onAction = { _, _ ->
                        val editor = launcher.preferences.edit()
                        editor.putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false)
                        editor.apply()
                    }
                )
            }
            else -> throw SwitchCaseException(type)
        }
    }

    private fun registerHeadsetReceiver() {
        // Devices are scanned before registering so current outputs are known without waiting for
        // a broadcast; the flag keeps repeated tick calls from registering twice.
        if (!receiverRegistered && (hasMediaItems)) {
            refreshAudioDevices()
            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                addAction(Intent.ACTION_HEADSET_PLUG)
            }
            launcher.context.registerReceiver(headsetReceiver, filter)
            receiverRegistered = true
        }
    }

    private fun refreshMediaSuggestions() {
        // Runs at most once, since the flag is written even when no shortcut matches, so there is
        // no retry.
        if (!launcher.preferences.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false) &&
            launcher.purchaseModel.pendingPurchase.isEntitled
        ) {
            // Keeps shortcuts with bit 0x10 set and picks the highest priority, taking the first
            // on ties; null when none match.
            val mediaSuggestion = launcher.appShortcutStore.snapshot().filter {
                (it.flags and 0x10L) == 16L
            }.maxByOrNull {
                it.priority
            }
            val editor = launcher.preferences.edit()
            editor.putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true)
            editor.apply()
            mediaSuggestion?.let { item ->
                mediaRepository.addSuggestion(item)
            }
        }
        val hasItems =
            mediaRepository.items.isNotEmpty() && launcher.purchaseModel.pendingPurchase.isEntitled
        // Acts only on a transition of hasMediaItems.
        if (hasMediaItems == hasItems) return
        hasMediaItems = hasItems
        // Registering rescans devices, which can make media visible; on false, recomputing hides
        // it because hasMediaItems is now false.
        if (hasItems) {
            registerHeadsetReceiver()
        } else {
            unregisterHeadsetReceiver()
            updateMediaVisibility()
        }
    }

    private fun unregisterHeadsetReceiver() {
        if (!receiverRegistered) return
        launcher.context.unregisterReceiver(headsetReceiver)
        receiverRegistered = false
    }

    override fun onUpdateTick(deltaMs: Long) {
        registerHeadsetReceiver()
    }

    /**
     * Only state 1 triggers a refresh; other states are ignored.
     */
    fun onLauncherStateChanged(state: Int) {
        when (state) {
            1 -> {
                refreshMediaSuggestions()
            }
        }
    }

    override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) {
        refreshMediaSuggestions()
    }

    fun onMediaItemsChanged() {
        refreshMediaSuggestions()
    }

    /**
     * The card carries the item's position in the feed; an item that is hidden or absent from the
     * feed gets null.
     */
    override fun createItemCard(item: ScreenItem): CardItem? {
        if (mediaVisible) {
            val index = mediaRepository.items.indexOf(item)
            if (index >= 0) {
                return MediaItemCard(launcher, CardKind.MUSIC, index, R.drawable.app_suggestion_item_bg, item)
            }
        }
        return null
    }

    init {
        launcher.purchaseModel.addListener(this)
        launcher.activityHost.foregroundState.addListener(this)
    }
}
