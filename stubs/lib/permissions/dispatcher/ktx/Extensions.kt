// Stand-in for permissionsdispatcher-ktx (alpha): only the members this app calls.
package permissions.dispatcher.ktx

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import permissions.dispatcher.PermissionRequest

/** Runs requiresPermission once all permissions are granted, asking for them first if needed. */
fun FragmentActivity.withPermissionsCheck(
    vararg permissions: String,
    onShowRationale: ((PermissionRequest) -> Unit)? = null,
    onPermissionDenied: (() -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    requiresPermission: () -> Unit
) = PermissionRequestType.Others.invoke(
    arrayOf(*permissions), this, onShowRationale, onPermissionDenied, onNeverAskAgain, requiresPermission
)

fun Fragment.withPermissionsCheck(
    vararg permissions: String,
    onShowRationale: ((PermissionRequest) -> Unit)? = null,
    onPermissionDenied: (() -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    requiresPermission: () -> Unit
) = requireActivity().withPermissionsCheck(
    *permissions,
    onShowRationale = onShowRationale,
    onPermissionDenied = onPermissionDenied,
    onNeverAskAgain = onNeverAskAgain,
    requiresPermission = requiresPermission
)
