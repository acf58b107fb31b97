/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.ralrilin.elrarex.models;

public class AnyResponse {

}
