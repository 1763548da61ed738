package common

typealias UserManagerCompat = android.os.UserManager
