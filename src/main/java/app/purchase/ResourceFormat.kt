package app.purchase

import android.content.Context
import dralalio.launcher.core.LauncherHost

/**
 * The string [format] filled with [item] and [operand]; an Int argument is read as a string resource first
 * (e.g. `resolve(R.string.msngr_name_format, R.string.bounce_title, R.string.bounce_message)`).
 */
fun Context.resolve(format: Int, item: Any, operand: Any): String =
    getString(format, resolveArg(item), resolveArg(operand))

fun LauncherHost.resolve(format: Int, item: Any, operand: Any): String = context.resolve(format, item, operand)

/** As the three-argument [resolve], with three format arguments. */
fun Context.resolve(format: Int, first: Any, second: Any, third: Any): String =
    getString(format, resolveArg(first), resolveArg(second), resolveArg(third))

/** A string resource's text; 0 (no resource) is empty. */
private fun Context.resolveArg(arg: Any): Any = if (arg is Int) (if (arg == 0) "" else getText(arg)) else arg
