// Stand-in for permissionsdispatcher-ktx (alpha): only the members this app calls.
package permissions.dispatcher.ktx

import permissions.dispatcher.PermissionRequest

/** Handed to onShowRationale: proceed() goes on to the request, cancel() counts as denied. */
internal class KtxPermissionRequest(
    private val onPermissionDenied: (() -> Unit)?,
    private val requestPermission: () -> Unit
) : PermissionRequest {

    override fun proceed() {
        requestPermission()
    }

    override fun cancel() {
        onPermissionDenied?.invoke()
    }

    companion object {
        fun create(onPermissionDenied: (() -> Unit)?, requestPermission: () -> Unit) =
            KtxPermissionRequest(onPermissionDenied, requestPermission)
    }
}
