package com.ralrilin.elrarex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.commons.ImageLoader;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.elrarex.utils.UtilityKt;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import io.selvarex.commons.DispatcherProvider;
import io.selvarex.elrarex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

/**
 * This adapter enables us to show a list of apps in a Recycler View, the following tasks are
 * handled by this class
 * <ul>
 * <li> Launching any App selected in the recycler view
 * <li> Displaying the list of apps
 * <li> Animating the list as it appears
 * </ul>
 * App Icon and Names are handled by a RecyclerViewHolder
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Static, so it is shared by every adapter instance and survives setApps. Positions at or
     * below one already animated never animate again.
     */
    private static int lastAnimatedPosition = -1;
    /**
     * Also static: setLockedDown on one adapter changes lockdown for all instances, but only that
     * adapter rebinds.
     */
    private static boolean lockedDown = false;

    /**
     * setApps stores the caller's list reference rather than a copy.
     */
    private List<LaunchItem> apps = new ArrayList<>();

    private CoroutineScope scope;
    private Context context;
    private DispatcherProvider policyManager;
    private final ImageLoader imageLoader;

    public AppListAdapter(Context context, DispatcherProvider policyManager, LifecycleCoroutineScope scope, ImageLoader imageLoader) {
        this.context = context;
        this.policyManager = policyManager;
        this.scope = scope;
        this.imageLoader = imageLoader;
    }

    /**
     * Determines if we are running the launcher in lockdown mode. This is used by the
     * Viewholder class to display the device icons only for exempted apps
     *
     * @return The current lockedDown status
     */
    private boolean isLockedDown() {
        return lockedDown;
    }

    /**
     * Helper function to launch a chosen app
     *
     * @param launchIntent Intent associated with the app to be launched
     */
    private void launchApp(Intent launchIntent) {
        // A null intent shows the same toast as a failed start.
        if (launchIntent != null) {

            try {
                // Start failures are caught, so a bad intent only shows a toast and is logged.
                context.startActivity(launchIntent);
            } catch (Exception e) {
                DpcBaseUtils.showToast("Unable to launch app", context);

                LoggerKt.logFailureThrowable("launchApp: Failed to launch app", e,
                        FailureEvents.systemAccessFailure("AppListAdapter",
                                "Dashboard", "AppListAdapter"));
            }
        } else {
            DpcBaseUtils.showToast("Unable to launch app", context);
        }
    }

    /**
     * Adds an animation to an item being added to the list
     */
    private void animateItem(View itemView, int position) {
        // Only positions beyond the highest animated one animate, so scrolling back or rebinding
        // does not replay the effect.
        if (position > lastAnimatedPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // A random duration from 0 to 1000 ms inclusive staggers the items as they scale in.
            anim.setDuration(new Random().nextInt(1001));
            itemView.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Launches an app selected from the list which is displayed
     */
    public void launchItem(int position) {
        UtilityKt.checkAppLaunchValid(context, policyManager, scope,
                apps.get(position).getPackageName(), (Boolean canLaunch) -> {
                    if (canLaunch) {
                        launchApp(apps.get(position).getIntent());
                    } else {
                        DpcBaseUtils.showToast("Device locked down or App does not exist",
                                context);
                    }
                    // Returning Unit.INSTANCE satisfies the Kotlin function type of the callback.
                    return Unit.INSTANCE;
                });
    }

    /**
     * Binds each of the apps in the list to an Icon in the launcher
     *
     * @param holder   the holder class which renders the icon and name
     * @param position The position of the item in the list to be bound
     */
    @Override
    public void onBindViewHolder(AppListAdapter.AppViewHolder holder, int position) {
        holder.bind(position, isLockedDown());
        animateItem(holder.itemView, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_item, parent, false);
        return new AppViewHolder(itemView);
    }

    public void setLockedDown(boolean locked) {
        // Rebinds only on an actual change, because notifyDataSetChanged redraws every item.
        if (lockedDown != locked) {
            lockedDown = locked;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Sets the list of apps to be displayed in the launcher
     *
     * @param apps The list of apps to be displayed
     */
    public void setApps(List<LaunchItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Launches the app selected on the launcher, using the position stored in the tag of the
     * clicked View item
     */
    private View.OnClickListener itemClickListener = v -> {
        // The tag holds the position set in bind. A missing tag becomes -1 and, like a position
        // past a shrunken list, is logged instead of launched.
        int position = (v.getTag() == null ? -1 : (int) v.getTag());
        if (position >= 0 && position < apps.size()) {
            launchItem(position);
        } else {
            LoggerKt.logFailure("launchClickListener: Invalid index: "
                            + position,
                    FailureEvents.handledRuntimeExceptionFailure(
                            "AppListAdapter", "Dashboard",
                            "AppListAdapter"));
        }
    };

    /**
     * Each View item in the list is bound to an App in this class, one of the functions of this
     * class includes rendering the icon and the name of the associated app
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.appIconRv);
            nameView = itemView.findViewById(R.id.appNameRv);
        }

        /**
         * Binds the app information (icon and name and position) with the view holder
         *
         * @param position     The position of the app in the list
         * @param lockedDown   Are we in lockdown mode (device locked down)
         */
        void bind(int position, boolean lockedDown) {
            try {
                LaunchItem item = apps.get(position);

                // Only items without a package or with a whitelisted package get a label and icon
                if (item.getPackageName() == null ||
                        DpcUtils.isPackageWhitelisted(item.getPackageName(), context)) {
                    nameView.setText(item.getLabel());

                    imageLoader.displayDrawable(iconView, item.getDrawable());
                } else {
                    nameView.setText(null);
                    iconView.setImageDrawable(null);
                }
                // Tags and listeners are set in both branches, so a click always resolves to this
                // position.
                iconView.setTag(position);
                iconView.setOnClickListener(itemClickListener);

                nameView.setTag(position);
                nameView.setOnClickListener(itemClickListener);

                // Hide the name, icon except for exempted items.
                boolean hide = (item.getPackageName() != null) &&
                        (lockedDown &&
                                !PolicyUtils.isExemptFromPolicy(context, item.getPackageName()));

                nameView.setVisibility(hide ? View.GONE : View.VISIBLE);
                iconView.setVisibility(hide ? View.GONE : View.VISIBLE);

            } catch (IndexOutOfBoundsException exception) {
                LoggerKt.logFailureThrowable("Failed to bind package to icon", exception,
                        FailureEvents.handledRuntimeExceptionFailure(
                                "AppListAdapter", "Dashboard",
                                "AppListAdapter"));

                iconView.setImageDrawable(null);
                iconView.setTag(position);
            }
        }
    }
}
