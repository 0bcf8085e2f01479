// Stand-in for permissionsdispatcher-ktx (alpha): only the members this app calls.
package permissions.dispatcher.ktx

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import permissions.dispatcher.PermissionUtils

/**
 * Headless fragment that asks for permissions and reports the user's answer: all granted runs
 * requiresPermission; denied with "don't ask again" runs onNeverAskAgain; otherwise onPermissionDenied.
 */
class PermissionsRequestFragment : Fragment() {

    private var requiresPermission: (() -> Unit)? = null
    private var onNeverAskAgain: (() -> Unit)? = null
    private var onPermissionDenied: (() -> Unit)? = null

    fun requestPermissions(
        permissions: Array<String>,
        requiresPermission: () -> Unit,
        onNeverAskAgain: (() -> Unit)?,
        onPermissionDenied: (() -> Unit)?
    ) {
        this.requiresPermission = requiresPermission
        this.onNeverAskAgain = onNeverAskAgain
        this.onPermissionDenied = onPermissionDenied
        requestPermissions(permissions, REQUEST_PERMISSIONS)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun requestOverlayPermission(requiresPermission: () -> Unit, onPermissionDenied: (() -> Unit)?) {
        this.requiresPermission = requiresPermission
        this.onPermissionDenied = onPermissionDenied
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().packageName)),
            REQUEST_OVERLAY
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun requestWriteSettingsPermission(requiresPermission: () -> Unit, onPermissionDenied: (() -> Unit)?) {
        this.requiresPermission = requiresPermission
        this.onPermissionDenied = onPermissionDenied
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireContext().packageName)),
            REQUEST_WRITE_SETTINGS
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS) return
        when {
            PermissionUtils.verifyPermissions(*grantResults) -> requiresPermission?.invoke()
            !PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions) -> onNeverAskAgain?.invoke()
            else -> onPermissionDenied?.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val granted = when (requestCode) {
            REQUEST_OVERLAY -> Settings.canDrawOverlays(requireContext())
            REQUEST_WRITE_SETTINGS -> Settings.System.canWrite(requireContext())
            else -> return
        }
        if (granted) requiresPermission?.invoke() else onPermissionDenied?.invoke()
    }

    companion object {
        const val tag = "PermissionsRequestFragment"
        private const val REQUEST_PERMISSIONS = 0x61
        private const val REQUEST_OVERLAY = 0x62
        private const val REQUEST_WRITE_SETTINGS = 0x63

        fun newInstance() = PermissionsRequestFragment()
    }
}
