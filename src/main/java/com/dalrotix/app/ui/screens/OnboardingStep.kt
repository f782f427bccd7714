/*
 * Lists the onboarding stages in declared order: welcome, login, then free trial.
 */
package com.dalrotix.app.ui.screens

enum class OnboardingStep { WELCOME, LOGIN, FREE_TRIAL }
