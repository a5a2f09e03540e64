/*
 * Carries no data; receivers tell it apart only by its class.
 */
package com.obsavel.videoeditor.event;

public class EngineReadyEvent {
}
