// Stands in for Play Core's InstallStateUpdatedListener: told how an update's install goes.
package com.google.android.play.core.install

/**
 * Has no onStateUpdate method here, unlike Play Core's.
 */
interface InstallStateUpdatedListener
