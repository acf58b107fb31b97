package com.ralrilin.elrarex.appinstallstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrilin.elrarex.adapters.AppInstallStatusListAdapter
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import io.selvarex.elrarex.R

/**
 * The defaults give the no-argument constructor that the fragment manager uses when it recreates
 * the fragment; a recreated fragment shows an empty list.
 */
class AppInstallStatusFragment(
    private val fragmentTag: String = "",
    private val appInstallStatusListAdapter: AppInstallStatusListAdapter = AppInstallStatusListAdapter(null, emptyList(), 0)
) : Fragment() {
    private val TAG = "AppInstallStatusFragment"

    private lateinit var installedAppCountStatusTextView: TextView
    private var installedAppCount = 0

    private fun updateInstalledCountStatus(count: Int) {
        val totalApps = appInstallStatusListAdapter.itemCount
        // The total is the adapter's item count, so 3 of 10 installed passes (3, 10). Before the
        // fragment is attached, context is null and the text is set to null.
        val status = context?.getString(R.string.app_installed_status, count, totalApps)
        // The view only exists once onCreateView has run
        if (this::installedAppCountStatusTextView.isInitialized) {
            installedAppCountStatusTextView.text = status
        }
    }

    private fun setupRecyclerView(view: View) {
        val applicationRecyclerView: RecyclerView =
            view.findViewById(R.id.app_install_status_list)
        applicationRecyclerView.layoutManager =
            LinearLayoutManager(this.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        applicationRecyclerView.adapter = appInstallStatusListAdapter
    }

    fun getApps(): List<ApplicationInfo> {
        return appInstallStatusListAdapter.appList
    }

    /**
     * Always returns true. Each call adds one to the count, even for an index already marked. An
     * index outside getApps() throws.
     */
    fun markAppInstalled(index: Int): Boolean {
        getApps()[index].isAppInstalled = true
        appInstallStatusListAdapter.notifyItemChanged(index)

        installedAppCount++
        updateInstalledCountStatus(installedAppCount)

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_app_install_status_list, container, false)

        // This must be assigned before the count update below, or updateInstalledCountStatus
        // leaves the text unset.
        installedAppCountStatusTextView = view.findViewById(R.id.app_install_status_list_installed_app_count)

        // Count the number of installed apps and update on UI
        installedAppCount = getApps().filter { app -> app.isAppInstalled!! }.size
        // The count is rebuilt from the list on every view creation and replaces any count from
        // markAppInstalled. A null isAppInstalled throws at the !! above.
        updateInstalledCountStatus(installedAppCount)

        // Set up the recycler view with the adapter
        setupRecyclerView(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
