package com.ralrilin.dock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import io.selvarex.elrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A plain start of the dock (the dashboard's, the SDK's) keeps it hidden; SHOW_DOCK shows its toggle with the list closed. */
@RunWith(RobolectricTestRunner.class)
public class DockServiceTest {

    @Test
    public void dockShowsOnlyOnShowDock() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<DockService> dock = Robolectric.buildService(DockService.class, new Intent(app, DockService.class))
                .create().startCommand(0, 1);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View dockView = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().get(0);
        View toggle = dockView.findViewById(R.id.toggle_dock);
        View items = dockView.findViewById(R.id.dock_items_list);
        assertEquals(View.GONE, toggle.getVisibility());
        assertEquals(View.GONE, items.getVisibility());

        dock.withIntent(new Intent(app, DockService.class).putExtra("SHOW_DOCK", true)).startCommand(0, 2);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
    }
}
