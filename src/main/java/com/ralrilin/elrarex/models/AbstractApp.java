package com.ralrilin.elrarex.models;

/**
 * Base type of the app entries that device templates list (device_template.App).
 */
public abstract class AbstractApp {
}
