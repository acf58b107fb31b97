/*
 * Subclasses BaseProvisioner without adding behaviour; its constructor only passes the context on.
 */
package com.ralrilin.provisioning;

import android.content.Context;

/**
 * Provisioning state helper class
 */
public class ProvisioningStatusHelper extends BaseProvisioner {
    protected ProvisioningStatusHelper(Context context) {
        super(context);
    }
}
