package dralalio.launcher.dialog

/**
 * A dialog model that builds its presenter with [factory], for dialogs that need no model state of their own
 * (OnboardingManager's alphabet onboarding): `dialogManager.show(DialogRequest { request, host -> ... })`.
 */
class DialogRequest(
    private val factory: (DialogRequest, DialogHost) -> DialogPresenter<out SelectionViewHolder>
) : SelectionViewHolder() {
    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> = factory(this, host)
}

/** The model of a dialog shown through a [DialogRequest]. */
typealias DialogModel = DialogRequest
