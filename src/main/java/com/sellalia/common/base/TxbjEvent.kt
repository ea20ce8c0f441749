/*
 * Declares another field-less class, so equality between instances falls back to reference
 * identity.
 */
package com.sellalia.common.base

class TxbjEvent
