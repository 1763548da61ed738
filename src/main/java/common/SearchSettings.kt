package common

import app.purchase.ScrollActions

/** What the home list's swipe gestures act on: [scrollTarget] runs the scroll actions they ask for. */
class SearchSettings(val scrollTarget: ScrollActions)
