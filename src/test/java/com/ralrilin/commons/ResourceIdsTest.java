package com.ralrilin.commons;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elrarex.knox.KnoxResourceIds;
import com.ralrilin.elrarex.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.selvarex.elrarex.R;

/** The numbers written in the code name the same resources as the generated R class (public.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void hardCodedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.id.fab_scan, ViewIds.fab_scan);
        assertEquals(R.id.tv_device_date, ViewIds.tv_device_date);
        assertEquals(R.id.ALT, ViewIds.ALT);
        assertEquals(R.drawable.abc_ab_share_pack_mtrl_alpha, h.a.a.e.drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(R.animator.mtrl_fab_show_motion_spec, h.a.a.e.animator.mtrl_fab_show_motion_spec);
        assertEquals("Selvarex", context.getString(KnoxResourceIds.app_name));
        assertEquals("License error 7: bad", context.getString(KnoxResourceIds.err_klm_code_unknown, 7, "bad"));
    }
}
