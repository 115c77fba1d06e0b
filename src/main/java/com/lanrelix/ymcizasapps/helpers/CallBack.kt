/*
 * Splits work into a background step whose result feeds a main-thread step.
 */
package com.lanrelix.ymcizasapps.helpers

interface CallBack {
    fun backgroundTask() : Boolean?
    fun afterBackgroundTask(result: Boolean?)
}
