/*
 * An empty public class with no fields or methods of its own.
 */
package com.garleno.sharedlibrary.hud;

public class HudInfo {
}
