/*
 * Empty model type with no fields or methods, so its instances carry no data.
 */
package com.ralrilin.selvarex_monitoring.models;

public class TokenInfo {
}
