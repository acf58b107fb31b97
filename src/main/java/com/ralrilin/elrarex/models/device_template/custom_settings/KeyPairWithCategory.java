/*
 * Pairs one KeyPair with the SettingsCategory it belongs to, as a plain mutable holder with no
 * validation, so either field can be replaced through its setter after construction.
 */
package com.ralrilin.elrarex.models.device_template.custom_settings;

public class KeyPairWithCategory {
    private KeyPair keyPair;
    private SettingsCategory settingsCategory;

    /**
     * Stores both references as given, so null is accepted for either one.
     */
    public KeyPairWithCategory(KeyPair keyPair, SettingsCategory settingsCategory) {
        this.keyPair = keyPair;
        this.settingsCategory = settingsCategory;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public SettingsCategory getSettingsCategory() {
        return settingsCategory;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setSettingsCategory(SettingsCategory settingsCategory) {
        this.settingsCategory = settingsCategory;
    }
}
