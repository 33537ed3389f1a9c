package com.ixriza.sdk.user.base.util

/** The page name a user-center screen's page views and clicks are reported under. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AnalyticsPVName(val pvName: String)
