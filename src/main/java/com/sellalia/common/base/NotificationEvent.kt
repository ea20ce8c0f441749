/*
 * Declares an empty class with no fields, so two instances are equal only when they are the same
 * object.
 */
package com.sellalia.common.base

class NotificationEvent
