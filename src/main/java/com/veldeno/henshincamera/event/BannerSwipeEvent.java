/*
 * Empty event type with no payload; subscribers react to its class alone.
 */
package com.veldeno.henshincamera.event;

public class BannerSwipeEvent {
}
