/*
 * Carries no data, so receivers can only tell it by its type.
 */
package com.obsavel.videoeditor.event;

public class RecordBtnUpdateEvent {
}
