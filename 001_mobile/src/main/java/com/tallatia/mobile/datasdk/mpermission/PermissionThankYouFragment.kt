/*
 * Shows the final thank-you screen of the permission flow inside MPermissionActivity, using entry
 * 3 of the client's customMPermissionLayout array. onAttach applies the forced locale from the
 * client options in the same way as the rationale fragment. The done button's click goes back to
 * the activity's onClick, which handles it by view id.
 */
package com.tallatia.mobile.datasdk.mpermission

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.tallatia.mobile.R
import com.tallatia.mobile.core.TallatiaCoreUtils
import com.tallatia.mobile.datasdk.DataManager

class PermissionThankYouFragment : Fragment() {

    /**
     * A non-empty forcedLocale replaces the context given to the superclass, so this screen's text
     * follows that locale.
     */
    override fun onAttach(context: Context) {
        var context: Context = context
        if (!DataManager.getInstance(context!!).clientOptions.forcedLocale.isEmpty()) {
            context = TallatiaCoreUtils.changeLocale(context, DataManager.getInstance(context).clientOptions.forcedLocale)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity as MPermissionActivity

        val layout = activity.mClientOptions.customMPermissionLayout
        val view = inflater.inflate(layout[3],
                container, false)
        val btnDiscard = view.findViewById<Button>(R.id.btn_perm_ty_done)

        // The click is ignored while the fragment is being removed or after it is detached.
        btnDiscard.setOnClickListener { v ->
            if (!isRemoving && !isDetached) {
                // Looks up the current host activity at click time
                (this@PermissionThankYouFragment.activity as MPermissionActivity).onClick(v)
            }
        }
        return view
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
