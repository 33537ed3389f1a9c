package com.ixriza.sdk.longlink

/**
 * One request for a reconnect attempt, queued by [ReconnectHandler.submit] and taken by its loop.
 */
class ReconnectRequest
