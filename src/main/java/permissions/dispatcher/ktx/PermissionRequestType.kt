/*
 * Checks whether a permission set is granted and requests it when it is not. Others uses the
 * fragment's requestPermissions, while SystemAlertWindow and WriteSettings use its overlay and
 * write-settings requests. invoke calls requiresPermission at once when checkPermissions passes.
 * Otherwise it either hands a rationale request to onShowRationale or requests straight away.
 * requestPermissions finds or attaches a PermissionsRequestFragment and passes it to
 * invokeRequest, which each subtype routes to its own fragment method.
 */
package permissions.dispatcher.ktx

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

sealed class PermissionRequestType {

    abstract fun checkPermissions(context: Context, permissions: Array<String>): Boolean

    abstract fun invokeRequest(
        fragment: PermissionsRequestFragment,
        permissions: Array<String>,
        requiresPermission: () -> Unit,
        onNeverAskAgain: (() -> Unit)?,
        onPermissionDenied: (() -> Unit)?
    )

    /**
     * onShowRationale is used only when the check fails and a rationale should be shown. If it is
     * null in that case, no request is made and no callback runs.
     */
    fun invoke(
        permissions: Array<String>,
        activity: FragmentActivity,
        onShowRationale: ((PermissionRequest) -> Unit)?,
        onPermissionDenied: (() -> Unit)?,
        onNeverAskAgain: (() -> Unit)?,
        requiresPermission: () -> Unit
    ) {
        if (checkPermissions(activity, permissions)) {
            requiresPermission()
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, *permissions)) {
            // The request is built from onPermissionDenied and a lambda that continues into
            // requestPermissions, so the caller decides whether to proceed.
            onShowRationale?.invoke(KtxPermissionRequest.create(onPermissionDenied) {
                requestPermissions(
                    permissions,
                    activity,
                    requiresPermission,
                    onNeverAskAgain,
                    onPermissionDenied
                )
            })
        } else {
            requestPermissions(
                permissions,
                activity,
                requiresPermission,
                onNeverAskAgain,
                onPermissionDenied
            )
        }
    }

    /**
     * Reuses the fragment already added under PermissionsRequestFragment.tag, so all requests from
     * one activity share one fragment with no view.
     */
    internal fun requestPermissions(
        permissions: Array<String>,
        target: FragmentActivity,
        requiresPermission: () -> Unit,
        onNeverAskAgain: (() -> Unit)?,
        onPermissionDenied: (() -> Unit)?
    ) {
        // Start listening to user's decision fot those shown rationale situation
        val fragment = target.supportFragmentManager
            .findFragmentByTag(PermissionsRequestFragment.tag) as? PermissionsRequestFragment
            ?: PermissionsRequestFragment.newInstance().apply {
                // commitNow attaches the fragment synchronously, so it is in place before
                // invokeRequest runs. Allowing state loss lets the commit proceed even after the
                // activity has saved its state.
                target.supportFragmentManager
                    .beginTransaction()
                    .add(this, PermissionsRequestFragment.tag)
                    .commitNowAllowingStateLoss()
            }

        invokeRequest(
            fragment,
            permissions,
            requiresPermission,
            onNeverAskAgain,
            onPermissionDenied
        )
    }

    object Others : PermissionRequestType() {

        override fun checkPermissions(context: Context, permissions: Array<String>): Boolean {
            // Passes only when every listed permission is already granted.
            return PermissionUtils.hasSelfPermissions(context, *permissions)
        }

        override fun invokeRequest(
            fragment: PermissionsRequestFragment,
            permissions: Array<String>,
            requiresPermission: () -> Unit,
            onNeverAskAgain: (() -> Unit)?,
            onPermissionDenied: (() -> Unit)?
        ) {
            fragment.requestPermissions(
                permissions,
                requiresPermission,
                onNeverAskAgain,
                onPermissionDenied
            )
        }
    }

    object SystemAlertWindow : PermissionRequestType() {

        override fun checkPermissions(context: Context, permissions: Array<String>): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

        @RequiresApi(Build.VERSION_CODES.M)
        override fun invokeRequest(
            fragment: PermissionsRequestFragment,
            permissions: Array<String>,
            requiresPermission: () -> Unit,
            onNeverAskAgain: (() -> Unit)?,
            onPermissionDenied: (() -> Unit)?
        ) {
            // onNeverAskAgain is not passed on, so it never fires for this type.
            fragment.requestOverlayPermission(requiresPermission, onPermissionDenied)
        }
    }
    object WriteSettings : PermissionRequestType() {

        /**
         * Same rule as SystemAlertWindow: access counts as granted below API 23 and is otherwise
         * decided by Settings.System.canWrite.
         */
        override fun checkPermissions(context: Context, permissions: Array<String>): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)

        @RequiresApi(Build.VERSION_CODES.M)
        override fun invokeRequest(
            fragment: PermissionsRequestFragment,
            permissions: Array<String>,
            requiresPermission: () -> Unit,
            onNeverAskAgain: (() -> Unit)?,
            onPermissionDenied: (() -> Unit)?
        ) {
            fragment.requestWriteSettingsPermission(requiresPermission, onPermissionDenied)
        }
    }
}
