/*
 * Declares an empty interface with no members.
 */
package com.obsavel.videoeditor.view;

public interface BorderStyle {
}
