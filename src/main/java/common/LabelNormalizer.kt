package common

import app.purchase.QueryNormalizer

/** [label] in the normalized form used to sort and section rows (the widget picker's app names). */
fun QueryNormalizer.normalizeLabel(label: CharSequence): String = normalize(label)
